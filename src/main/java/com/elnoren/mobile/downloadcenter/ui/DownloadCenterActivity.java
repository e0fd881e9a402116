/*
 * Hosts DownloadCenterFragment in the rlContainer of activity_downloadcenter and passes it the
 * launching intent's extras. The lifecycle overrides only wrap their super calls with
 * instrumentation calls.
 */
package com.elnoren.mobile.downloadcenter.ui;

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
public class DownloadCenterActivity extends BaseActivity {

    /**
     * Holds the hosted fragment. onCreate sets it, either from the restored container or as a new
     * instance.
     */
    public DownloadCenterFragment fragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after the fragment transaction is posted,
        // so the span includes the setup.
        NBSTraceEngine.startTracing(DownloadCenterActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadcenter);
        // On a fresh start the field is null. On recreation the fragment manager has already
        // restored the fragment, so it is looked up by container id instead of being replaced by a
        // new one that would lose its restored state.
        if (savedInstanceState != null) {
            fragment = (DownloadCenterFragment) getSupportFragmentManager().findFragmentById(R.id.rlContainer);
        }
        // The activity's extras are handed to the fragment unchanged. After recreation the
        // fragment the system restored into the container is kept.
        if (fragment == null) {
            fragment = DownloadCenterFragment.newInstance(getIntent().getExtras());
            // commit is asynchronous, so the fragment attaches after onCreate returns, not at this
            // line.
            getSupportFragmentManager().beginTransaction().replace(R.id.rlContainer, fragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(DownloadCenterActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(DownloadCenterActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(DownloadCenterActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(DownloadCenterActivity.class.getName());
        super.onStop();
    }
}
