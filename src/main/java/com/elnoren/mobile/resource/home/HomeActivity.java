/*
 * Entry screen that only hosts the home fragment inside a full-screen container layout. The layout
 * is set in onCreate, and the fragment transaction depends on that layout because it targets its
 * container view. The remaining overrides forward to the base activity, wrapped by the tracing
 * agent's start and end calls so each lifecycle step is timed.
 */
package com.elnoren.mobile.resource.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;

@NBSInstrumented
public class HomeActivity extends BaseActivity {

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the base class setup falls inside the traced
        // span.
        NBSTraceEngine.startTracing(HomeActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_activity_fragment_container);
        // The fragment is added only on first creation; after recreation the restored
        // instance is kept as the single copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, HomeFragment.newInstance()).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRestart() {
        // The restart and resume hooks bracket the super call with begin and end markers; onStart
        // reports the start before super and closes afterwards, and onStop reports the stop before
        // super.
        NBSAppInstrumentation.activityRestartBeginIns(HomeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(HomeActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the application state monitor with this class name, which
        // lets the agent track whether the app is in the foreground.
        NBSApplicationStateMonitor.getInstance().activityStarted(HomeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(HomeActivity.class.getName());
        super.onStop();
    }
}
