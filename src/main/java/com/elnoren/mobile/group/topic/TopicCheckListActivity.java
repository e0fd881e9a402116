/*
 * Shows a TopicCheckListFragment filled from the intent extras and lets that fragment consume back
 * presses before the activity closes. launch starts the screen from any context, and the other
 * overrides wrap lifecycle calls with instrumentation.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import app.group.recyclebin.TopicCheckListFragment;

@NBSInstrumented
public class TopicCheckListActivity extends BaseActivity {
    /**
     * Set in onCreate and kept so that onBackPressed asks the same instance that was placed in the
     * container.
     */
    public TopicCheckListFragment listFragment;
    public NBSTraceUnit traceUnit;

    /**
     * The caller's bundle becomes the intent extras that onCreate passes on to the fragment. A new
     * task is required outside an Activity, so the flag is added only for non-Activity contexts.
     */
    public static void launch(Context context, Bundle bundle) {
        Intent intent = new Intent(context, TopicCheckListActivity.class);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TopicCheckListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_topic_check_list);
        // newInstance receives the extras directly, so whatever launch was given reaches the
        // fragment.
        listFragment = TopicCheckListFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, listFragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(
                TopicCheckListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(
                TopicCheckListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(
                TopicCheckListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(
                TopicCheckListActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // A true return means the fragment handled back itself and the activity stays open; false
        // falls through to the default behaviour, which closes the screen.
        if (listFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
