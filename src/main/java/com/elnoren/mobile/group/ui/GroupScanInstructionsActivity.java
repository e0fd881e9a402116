/*
 * Displays a static page of scan instructions: onCreate inflates the layout, fills in the title
 * text and makes the left toolbar button behave like the back key. The remaining lifecycle
 * overrides only surround the superclass calls with the performance agent's hooks, and onKeyDown
 * adds nothing beyond delegating.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;

@NBSInstrumented
public class GroupScanInstructionsActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupScanInstructionsActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_scan_instructions);
        // The view is looked up after setContentView; before that findViewById would find nothing
        // and setText would fail.
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The title comes from a string resource in the com.gartetor R class, not the app's own R.
        tvTitle.setText(getString(R.string.something_xuexitong_users));
        // The left button has no logic of its own; it goes through onBackPressed, so any back
        // handling in BaseActivity applies to it as well.
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket the click so the agent attributes the back
                // navigation to this button.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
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
        NBSAppInstrumentation.activityRestartBeginIns(GroupScanInstructionsActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupScanInstructionsActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupScanInstructionsActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupScanInstructionsActivity.class.getName());
        super.onStop();
    }
}
