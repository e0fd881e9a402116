/*
 * Builds a reminder dialog for the RemindBean that the launching intent carries under the "remind"
 * key, and finishes at once when no bean is present. Each lifecycle override wraps the framework
 * call with tracing and application-state monitor calls: start calls come before super and end
 * calls after it.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import lib.reminder.core.dialog.ReminderDialog;

@NBSInstrumented
public class ExitDialogActivity extends Activity {

    public RemindBean remindBean;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ExitDialogActivity.class.getName());
        super.onCreate(savedInstanceState);
        // getParcelableExtra yields null when the intent has no "remind" extra, which sends
        // control to finish() below.
        remindBean = getIntent().getParcelableExtra("remind");
        if (remindBean != null) {
            // The dialog receives this activity as its context along with the bean.
            new ReminderDialog(this, remindBean);
        } else {
            finish();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Only delegates to the framework, so key handling is unchanged.
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ExitDialogActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ExitDialogActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ExitDialogActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Only the stop is reported here; no end call follows super.
        NBSApplicationStateMonitor.getInstance().activityStopped(ExitDialogActivity.class.getName());
        super.onStop();
    }
}
