/*
 * Hosts DownloadChapterFragment in the rlContainer of the download-center layout and passes it the
 * intent's extras. Unlike the other chapter activities, it does not replace missing extras with an
 * empty Bundle and has no back-press delegation. The lifecycle overrides only add NBS agent
 * tracing around the base calls.
 */
package com.elnoren.mobile.downloadspecial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.download.chapter2.DownloadChapterFragment;

@NBSInstrumented
public class DownloadCenterChapterActivity extends BaseActivity {

    /**
     * Assigned in onCreate, and only when an intent is present.
     */
    public DownloadChapterFragment fragment;
    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(DownloadCenterChapterActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadcenter);

        Intent intent = getIntent();
        // With no intent, the activity shows the bare layout without a fragment; the create trace
        // is still closed before returning, so the begin and end calls stay paired.
        if(intent == null){
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // This can be null when the intent carries no extras, and it reaches newInstance
        // unchanged.
        Bundle bundle = intent.getExtras();

        FragmentManager fm = getSupportFragmentManager();
        fragment = DownloadChapterFragment.newInstance(bundle);
        // Replaces any fragment already held in rlContainer.
        fm.beginTransaction()
                .replace(R.id.rlContainer,fragment)
                .commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defers entirely to the base class.
        boolean result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public void onRestart() {
        // Restart, resume and start bracket super with agent begin and end calls; onStop only
        // reports the stop before super.
        NBSAppInstrumentation.activityRestartBeginIns(DownloadCenterChapterActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(DownloadCenterChapterActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(DownloadCenterChapterActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(DownloadCenterChapterActivity.class.getName());
        super.onStop();
    }
}
