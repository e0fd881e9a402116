/*
 * Hosts a GroupSelectorFragment in the common fragment container layout and hands back presses to
 * it, while reporting each lifecycle step to the NetworkBench tracing agent. On create it reuses a
 * fragment already in the container, or else builds one from the intent extras and adds it. The
 * other lifecycle callbacks wrap their super calls in the agent's begin and end hooks.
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
import app.group.listing.GroupSelectorFragment;

@NBSInstrumented
public class GroupSelectorActivity extends BaseActivity {
    /**
     * Assigned in onCreate; onBackPressed uses it without a null check, so it must be set before
     * any back press arrives.
     */
    public GroupSelectorFragment groupFragment;

    @Override
    public void onBackPressed() {
        // Back navigation is handled by the hosted fragment
        groupFragment.onBackPressed();
    }
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the whole creation, including layout inflation
        // and fragment setup, falls inside the trace that activityCreateEndIns closes at the end.
        NBSTraceEngine.startTracing(GroupSelectorActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        // After a configuration change the FragmentManager restores the earlier fragment into
        // flContainer, so looking it up by container id finds it.
        groupFragment = (GroupSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        // The fragment is added only when none was restored into the container.
        if (groupFragment == null) {
            // The intent extras become the source of the fragment's arguments; they may be null
            // when the activity was started without extras.
            groupFragment = GroupSelectorFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, groupFragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRestart() {
        // The begin and end hooks bracket the super call so the agent measures only the
        // framework's restart work.
        NBSAppInstrumentation.activityRestartBeginIns(GroupSelectorActivity.class.getName());
        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupSelectorActivity.class.getName());
        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onStart() {
        // The start is reported to the state monitor before super.onStart runs, and the end hook
        // follows it.
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupSelectorActivity.class.getName());
        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupSelectorActivity.class.getName());
        super.onStop();
    }
}
