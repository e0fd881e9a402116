/*
 * Hosts a single TopicDetailFragment, created with a null argument, in the shared container
 * layout. Every other override only calls the superclass, with tracing hooks around lifecycle
 * calls.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import group.topic.detail.TopicDetailFragment;
import app.swipeback.BaseActivity2;

@NBSInstrumented
public class JoinGroupActivity extends BaseActivity2 {

    public NBSTraceUnit _nbs_trace;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(JoinGroupActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // replace swaps out any fragment already in flContainer, so only one TopicDetailFragment
        // sits there after each create.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, TopicDetailFragment.newInstance(null))
                .commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(JoinGroupActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(JoinGroupActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(JoinGroupActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }


    @Override
    public void onStop() {
        // Only reports the stop, with no end hook after super as onStart has.
        NBSApplicationStateMonitor.getInstance().activityStopped(JoinGroupActivity.class.getName());
        super.onStop();
    }
}
