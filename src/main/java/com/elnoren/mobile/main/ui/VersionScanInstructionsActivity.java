/*
 * Shows a static instructions screen from activity_version_scan_instructions. Its title uses the
 * same string resource that UserQRCodeView uses for its scan hint, and a left button acts as the
 * back key. The lifecycle overrides only bracket super calls with NBS instrumentation; tracing
 * starts at the top of onCreate and ends after the views are set up.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;

/**
 * 版本扫码介绍页面
 *
 */
@NBSInstrumented
public class VersionScanInstructionsActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(VersionScanInstructionsActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_scan_instructions);
        // Both tvTitle and btnLeft must exist in the layout; otherwise findViewById returns null
        // and the calls that follow throw.
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(this.getString(R.string.something_xuexitong_users));
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The button goes through onBackPressed, so it closes the screen exactly as the
                // system back key does, including any back handling in BaseActivity.
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){



        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart(){
        NBSAppInstrumentation.activityRestartBeginIns(VersionScanInstructionsActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume(){
        NBSAppInstrumentation.activityResumeBeginIns(VersionScanInstructionsActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart(){
        // The state monitor is told of the start before super runs, and onStop likewise reports
        // the stop before its super call, so both events are recorded before base-class code runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(VersionScanInstructionsActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop(){
        NBSApplicationStateMonitor.getInstance().activityStopped(VersionScanInstructionsActivity.class.getName());
        super.onStop();
    }
}
