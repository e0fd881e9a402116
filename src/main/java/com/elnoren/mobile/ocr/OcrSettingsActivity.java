/*
 * A settings screen with one switch bound to the warp preference in OcrPreferences. The stored
 * value is read into the switch when the screen is created and written back on every toggle. The
 * toolbar's left action closes the screen. The lifecycle overrides only wrap the superclass calls
 * with tracing start and end calls.
 */
package com.elnoren.mobile.ocr;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.main.pref.OcrPreferences;

@NBSInstrumented
public class OcrSettingsActivity extends BaseActivity {

    public CToolbar toolbar;
    public Switch warpSwitch;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(OcrSettingsActivity .class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_settings);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("设置");
        toolbar.setOnActionClickListener(toolbarListener);

        warpSwitch = findViewById(R.id.switch_warp);
        // The stored state is applied before the listener is attached, so this initial setChecked
        // does not write the preference back.
        boolean enabled = OcrPreferences.isWarpEnabled(this);
        warpSwitch.setChecked(enabled);
        warpSwitch.setOnCheckedChangeListener(checkListener);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // Only the left toolbar action is handled, and other actions are ignored.
            if (v == toolbar.getLeftAction()) {
                finish();
            }
        }
    };

    public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each change is saved immediately, so there is no separate save step and leaving the
            // screen by any route keeps the last state.
            OcrPreferences.setWarpEnabled(OcrSettingsActivity.this, isChecked);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each begin call is paired with an end call around the superclass method so the tracing
        // brackets just that lifecycle step.
        NBSAppInstrumentation.activityRestartBeginIns(OcrSettingsActivity .class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(OcrSettingsActivity .class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(OcrSettingsActivity .class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(OcrSettingsActivity .class.getName());
        super.onStop();
    }
}
