/*
 * Shows a screen that asks for overlay permission through PermissionHelper and closes itself once
 * the user confirms or cancels, or taps the root view. The status bar helper is disabled for this
 * screen. The lifecycle overrides only wrap the superclass calls with tracing instrumentation.
 */
package com.elnoren.mobile.live;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.main.common.utils.PermissionHelper;

@NBSInstrumented
public class OpenLiveActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and is closed by activityCreateEndIns at the end,
        // so the measured span covers the whole setup.
        NBSTraceEngine.startTracing(OpenLiveActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_open_live);

        StatusBarHelper.with(this).setEnabled(false);

        // Tapping anywhere on the root view dismisses the screen without waiting for the
        // permission outcome.
        findViewById(R.id.root).setOnClickListener(v -> finish());

        // Both outcomes finish the activity; this screen does not act on the result itself.
        PermissionHelper.requestOverlayPermission(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(OpenLiveActivity.class.getName());

        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(OpenLiveActivity.class.getName());

        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(OpenLiveActivity.class.getName());

        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(OpenLiveActivity.class.getName());

        super.onStop();
    }
}
