/*
 * Shows a group QR code by placing a GroupQrCodeFragment in the fl_container slot of a generic
 * fragment-container layout and handing it the intent's "args" bundle as its arguments. The
 * lifecycle overrides only wrap the superclass calls with the performance agent's begin and end
 * hooks, and onKeyDown just delegates.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import group.topic.detail.GroupQrCodeFragment;

/**********************************************************************
 *
 * GroupQRCodeActivity hosts the group QR code fragment, passing on the "args" bundle of the intent.
 *
 ***********************************************************************/
@NBSInstrumented
public class GroupQRCodeActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    // override methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and activityCreateEndIns runs last, so the traced
        // span covers layout inflation and the fragment setup in between.
        NBSTraceEngine.startTracing(GroupQRCodeActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        Intent intent = getIntent();
        // getBundleExtra returns null when the caller supplied no "args" extra; the fragment is
        // then given null arguments.
        Bundle args = intent.getBundleExtra("args");
        // A fresh fragment is built on every onCreate, but after recreation it is discarded unused
        // because only the first creation adds it.
        Fragment fragment = new GroupQrCodeFragment();
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the add proceed even if the state has already been saved.
        // The fragment is added only on first creation; after recreation the restored one is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container,fragment).commitAllowingStateLoss();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupQRCodeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupQRCodeActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told about the start before the superclass runs, matching the stop
        // report in onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupQRCodeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupQRCodeActivity.class.getName());
        super.onStop();
    }
}
