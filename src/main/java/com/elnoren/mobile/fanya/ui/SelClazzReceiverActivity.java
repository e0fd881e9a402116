/*
 * Shell screen that shows a SelClazzReceiverFragment. It passes the intent extras to the fragment
 * as its arguments and adds the fragment to ll_parent. Back and key handling go straight to the
 * base class. The remaining lifecycle overrides only wrap the super calls with tracing-agent
 * calls.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.classtask.SelClazzReceiverFragment;

@NBSInstrumented
public class SelClazzReceiverActivity extends BaseActivity {

    public NBSTraceUnit traceUnit;

    /**
     * Only calls the base class; no fragment-level back handling happens here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing begins before super.onCreate and ends with activityCreateEndIns after the
        // fragment transaction.
        NBSTraceEngine.startTracing(SelClazzReceiverActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_for_fragment);

        // May be null when no extras were passed, in which case the fragment starts with no
        // arguments.
        Bundle bundle = getIntent().getExtras();
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = new SelClazzReceiverFragment();
        fragment.setArguments(bundle);
        // commitAllowingStateLoss does not throw when the state has already been saved, though
        // such a commit can be lost if the activity is later restored.
        fm.beginTransaction().add(R.id.ll_parent, fragment).commitAllowingStateLoss();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates; every key, including back, is handled by the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SelClazzReceiverActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SelClazzReceiverActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // The start is reported to the state monitor before super.onStart, and the matching stop
        // is reported in onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(SelClazzReceiverActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SelClazzReceiverActivity.class.getName());
        super.onStop();
    }



}
