/*
 * Reuses ChattingActivity's behavior unchanged. Each lifecycle callback is only bracketed with
 * calls into the performance-tracing agent, so this screen's create, start, resume, restart and
 * stop are timed under its own class name rather than the parent's.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ChattingForSearchActivity extends ChattingActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the parent's whole setup falls inside the
        // measured create span, which activityCreateEndIns then closes.
        NBSTraceEngine.startTracing(ChattingForSearchActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public NBSTraceUnit traceUnit;

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ChattingForSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ChattingForSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ChattingForSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Stop reports the state change before delegating and has no end marker, unlike start,
        // resume and restart.
        NBSApplicationStateMonitor.getInstance().activityStopped(ChattingForSearchActivity.class.getName());
        super.onStop();
    }
}
