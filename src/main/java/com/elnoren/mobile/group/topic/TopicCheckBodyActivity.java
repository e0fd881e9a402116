/*
 * Hosts a TopicCheckBodyFragment, built from the launching intent's extras, in flContainer when
 * the activity is created. The remaining overrides only add lifecycle instrumentation around the
 * superclass calls.
 */
package com.elnoren.mobile.group.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.group.recyclebin.TopicCheckBodyFragment;

@NBSInstrumented
public class TopicCheckBodyActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TopicCheckBodyActivity.class.getName());
        super.onCreate(savedInstanceState);
        // Uses the same layout as TopicCheckListActivity, which also provides the flContainer
        // slot.
        setContentView(R.layout.acitivity_topic_check_list);
        TopicCheckBodyFragment fragment = TopicCheckBodyFragment.newInstance(getIntent().getExtras());
        // Using replace keeps a single fragment in the container. On recreation a new fragment is
        // still built and replaces any fragment the manager restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // Reports the start before super.onStart and marks its end afterwards, the same pattern
        // the other lifecycle overrides follow.
        NBSApplicationStateMonitor.getInstance().activityStarted(
                TopicCheckBodyActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(
                TopicCheckBodyActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(
                TopicCheckBodyActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(
                TopicCheckBodyActivity.class.getName());
        super.onStop();
    }
}
