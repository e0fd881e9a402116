/*
 * Shows a settings screen holding two PunchTimeSettingLayout views, one configured for punching in
 * and one for punching out. Both get the same Wi-Fi flag, read from the intent extra named by
 * ATTENDANCE_RULES_EXTRA, before their bind call. The back button in the title bar calls
 * onBackPressed, and the lifecycle overrides only add tracing hooks around the superclass calls.
 */
package com.elnoren.mobile.office;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.widget.PunchTimeSettingLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;

/**
 * 自动时间设置
 */
@NBSInstrumented
public class AutoPunchSettingActivity extends BaseActivity {
    /**
     * Intent extra key for the Wi-Fi flag. When the extra is absent, the flag defaults to false.
     */
    public static final String ATTENDANCE_RULES_EXTRA = "attendanceRules";
    public NBSTraceUnit traceUnit;

    private void initPunchLayouts() {
        boolean useWifiAttendance = getIntent().getBooleanExtra(ATTENDANCE_RULES_EXTRA, false);
        PunchTimeSettingLayout punchTimeSettingLayout = findViewById(R.id.punchCardLayout);
        PunchTimeSettingLayout afterWorkLayout = findViewById(R.id.punchAfterWorkLayout);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.setting));
        // Each layout is configured with setUseWifi and setPunchIn through chained calls before
        // its own bind method is called: bindPunchInView for the first layout and bindPunchOutView
        // for the second.
        punchTimeSettingLayout.setUseWifi(useWifiAttendance).setPunchIn(true).bindPunchInView();
        afterWorkLayout.setUseWifi(useWifiAttendance).setPunchIn(false).bindPunchOutView();
    }

    private void initListener() {
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AutoPunchSettingActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The content view must be set before initPunchLayouts and initListener, because both look
        // up views by id.
        setContentView(R.layout.activity_autopunch_settings);
        initPunchLayouts();
        initListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes key events straight to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the superclass call with tracing start and end hooks and
        // adds no other behavior.
        NBSAppInstrumentation.activityRestartBeginIns(AutoPunchSettingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AutoPunchSettingActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AutoPunchSettingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }


    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AutoPunchSettingActivity.class.getName());
        super.onStop();
    }
}
