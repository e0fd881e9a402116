/*
 * Hosts DownloadCenterEditorFragment in the same activity_downloadcenter layout and passes it the
 * intent's extras. The fragment decides what back does before the activity finishes. The remaining
 * overrides only bracket super with instrumentation calls.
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
import app.downloadcenter.editor.DownloadCenterEditorFragment;

@NBSInstrumented
public class DownloadCenterEditorActivity extends BaseActivity {

    /**
     * Set in onCreate and read by onBackPressed: either the fragment restored in rlContainer after
     * recreation or a new instance.
     */
    public DownloadCenterEditorFragment fragment;
    public NBSTraceUnit traceUnit;

    /**
     * If the fragment does not handle back, the activity finishes. super.onBackPressed runs
     * only when there is no fragment.
     */
    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // When the fragment returns false, finish is called directly, so any fragment back
            // stack is not popped first.
            if (!fragment.onBackPressed())
                this.finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing brackets the whole of onCreate, including posting the fragment transaction.
        NBSTraceEngine.startTracing(DownloadCenterEditorActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadcenter);
        // A restored fragment is found by container id; creating a new one here would discard the
        // state the system restored.
        if (savedInstanceState != null) {
            fragment = (DownloadCenterEditorFragment) getSupportFragmentManager().findFragmentById(R.id.rlContainer);
        }
        if (fragment == null) {
            // getExtras is null when the intent carries none, and newInstance receives the value
            // as it is.
            fragment = DownloadCenterEditorFragment.newInstance(getIntent().getExtras());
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
        NBSAppInstrumentation.activityRestartBeginIns(DownloadCenterEditorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(DownloadCenterEditorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(DownloadCenterEditorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(DownloadCenterEditorActivity.class.getName());
        super.onStop();
    }
}
