/*
 * Hosts a MeetingManageFragment in the fl_container of the activity_resource layout. A fresh
 * create adds a new fragment there; a restore looks up the fragment the fragment manager has
 * already put back. Each lifecycle callback calls the superclass between tracing calls.
 */
package com.elnoren.mobile.meeting;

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
import app.core.mobile.meeting.MeetingManageFragment;

@NBSInstrumented
public class MeetingManageActivity extends BaseActivity {

    /**
     * Set in onCreate on both paths: to the new fragment on a fresh create, or to whatever
     * findFragmentById returns for fl_container after a restore.
     */
    public MeetingManageFragment meetingFragment;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends only after the fragment transaction is
        // committed, so the traced span covers layout inflation and fragment setup.
        NBSTraceEngine.startTracing(MeetingManageActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);
        // The fragment is added only on a fresh create; after a restore the existing one is reused.
        if (savedInstanceState == null) {
            meetingFragment = new MeetingManageFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, meetingFragment).commit();
        } else {
            meetingFragment = (MeetingManageFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MeetingManageActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MeetingManageActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the state monitor before the superclass call; the other
        // callbacks bracket theirs with begin and end calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(MeetingManageActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MeetingManageActivity.class.getName());
        super.onStop();
    }
}
