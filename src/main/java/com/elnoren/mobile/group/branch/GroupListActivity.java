/*
 * Hosts a single GroupListFragment in a generic fragment container, handing it the launching
 * intent's extras, or an empty bundle when there are none. Back presses go to the fragment first,
 * and lifecycle callbacks are wrapped with the tracing agent's hooks.
 */
package com.elnoren.mobile.group.branch;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;

@NBSInstrumented
public class GroupListActivity extends BaseActivity {
    public GroupListFragment listFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        Bundle args = getIntent().getExtras();
        // getExtras returns null when the intent has no extras; the empty bundle keeps newInstance
        // from receiving null.
        if (args == null) {
            args = new Bundle();
        }

        listFragment = GroupListFragment.newInstance(args);
        // Uses replace rather than add, so any fragment already in flContainer is swapped out
        // instead of stacked.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, listFragment)
                .commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // A true return means the fragment consumed the press and the activity stays open. False
        // falls through to the default back handling.
        if (listFragment.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupListActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
}
