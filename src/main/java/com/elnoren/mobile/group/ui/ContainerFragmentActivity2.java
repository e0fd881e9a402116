/*
 * Does the same fragment hosting as ContainerFragmentActivity, but keeps no reference to the
 * fragment and has no back-press routing. A new instance is built on every onCreate, including
 * restores, and is added only on a fresh start. On recreation the fragment the manager restored
 * stays in place and the new instance is discarded.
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

@NBSInstrumented
public class ContainerFragmentActivity2 extends BaseActivity2 {
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ContainerFragmentActivity2.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // The fragment class to host is passed by name in the "class" extra
        String className = getIntent().getStringExtra("class");
        try {
            // This runs even when restoring, so the "class" extra must resolve every time; a
            // failure here also skips the restore path.
            Fragment fragment = (Fragment) Class.forName(className).newInstance();
            Bundle bundle = getIntent().getBundleExtra("data");
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            // After recreation the manager restores the previous fragment by itself, and adding
            // this one too would stack two in fl_container.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Any reflection or cast failure is only logged, which leaves the container empty.
            e.printStackTrace();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ContainerFragmentActivity2.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ContainerFragmentActivity2.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ContainerFragmentActivity2.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported to the state monitor before super.onStop, just as onStart reports
        // the start before super.onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped(ContainerFragmentActivity2.class.getName());
        super.onStop();
    }
}
