/*
 * Runs the CreateNoteActivity flow unchanged. The parent chooses the fragment, looks up the note
 * and handles Back. Each lifecycle callback here only wraps super with NBS tracing calls under
 * this class name.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class CreateNoteActivity4Meeting extends CreateNoteActivity {

    /**
     * Hides the parent's field of the same name, so the two classes hold separate trace units.
     */
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent also traces with getClass().getName(), which is this class's name, so each
        // hook here is reached twice with the same name: once here and once inside super.
        NBSTraceEngine.startTracing(CreateNoteActivity4Meeting.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CreateNoteActivity4Meeting.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CreateNoteActivity4Meeting.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Reports the start before delegating. The parent's onStart then reports it again under
        // this same class name.
        NBSApplicationStateMonitor.getInstance().activityStarted(CreateNoteActivity4Meeting.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();

    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CreateNoteActivity4Meeting.class.getName());
        super.onStop();
    }
}
