/*
 * Warns the user with a titled, non-cancelable dialog as soon as the activity is created. The
 * dialog has a single button that removes the floating view and closes the activity. The layout,
 * the status-bar setting and the instrumentation hooks around each lifecycle call follow the same
 * pattern as the finish-confirmation activity. Tracing begins before super.onCreate and ends after
 * the dialog is shown.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import d.g.w.screencast.FloatWindowManager;
import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;

@NBSInstrumented
public class StudentShowNetActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    private void showNetDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleResource(R.string.common_dialog_title);
        dialog.setMessage(R.string.ic_network_teacher_not_same);
        // With cancelling off and only an OK button set, that button is the one exit this code
        // provides.
        dialog.setCancelable(false);
        dialog.setOkButton(R.string.dialog_down_course_chapter, (d, which) -> {
            d.dismiss();
            // Looks up the float window manager with the application context, unlike the finish
            // activity, which passes the activity itself.
            FloatWindowManager.getInstance(StudentShowNetActivity.this.getApplicationContext()).removeFloatView();
            finish();
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(StudentShowNetActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_live);
        StatusBarHelper.getInstance(this).setEnabled(false);
        showNetDialog();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes keys straight to the base activity without extra handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(StudentShowNetActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(StudentShowNetActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(StudentShowNetActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Reports the stop before super.onStop; unlike the other overrides, there is no end hook
        // here.
        NBSApplicationStateMonitor.getInstance().activityStopped(StudentShowNetActivity.class.getName());
        super.onStop();
    }
}
