/*
 * Adds nothing to CourseChatActivity's screen logic and only wraps the lifecycle callbacks with
 * performance-tracing calls, so this entry point's create, start, resume, restart and stop are
 * recorded under its own class name.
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
public class CourseChatForSearchActivity extends CourseChatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Begins the create trace before the parent runs, so the parent's onCreate work is counted
        // before activityCreateEndIns ends the span.
        NBSTraceEngine.startTracing(CourseChatForSearchActivity.class.getName());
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
        // Restart and resume each get begin and end markers around the parent call; start gets
        // only an end marker, after the state monitor is told.
        NBSAppInstrumentation.activityRestartBeginIns(CourseChatForSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CourseChatForSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CourseChatForSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CourseChatForSearchActivity.class.getName());
        super.onStop();
    }
}
