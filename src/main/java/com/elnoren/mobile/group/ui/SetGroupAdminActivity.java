/*
 * Hosts SetGroupAdminFragment in a plain container layout and passes it the "args" bundle from the
 * intent as its arguments.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity2;
import app.main.mobile.group.ui.SetGroupAdminFragment;

/**
 * 设置群管理员页面
 */
@NBSInstrumented
public class SetGroupAdminActivity extends BaseActivity2 {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SetGroupAdminActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // Null when the intent carries no "args" extra, in which case the fragment is given null
        // arguments.
        Bundle bundle = getIntent().getBundleExtra("args");
        Fragment fragment = new SetGroupAdminFragment();
        fragment.setArguments(bundle);
        // The layout must be set first so that fl_container exists. The commit allows state loss,
        // and the fragment is added only on first creation; a recreated activity keeps the
        // restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override only reports begin and end points to the instrumentation hooks
        // around the super call.
        NBSAppInstrumentation.activityRestartBeginIns(SetGroupAdminActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SetGroupAdminActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SetGroupAdminActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SetGroupAdminActivity.class.getName());
        super.onStop();
    }
}
