/*
 * Shows a confirmation dialog as soon as the activity is created and closes the activity once the
 * user answers it. The cancel choice calls restoreSize on the floating window, while the confirm
 * choice removes the floating view; both dismiss the dialog and call finish(). The lifecycle
 * overrides bracket each super call with instrumentation hooks keyed by this class name. Tracing
 * starts before super.onCreate and closes after the dialog is shown.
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
public class StudentShowFinishActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    private void showFinishDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(R.string.ic_show_finish3);
        // Cancelling is turned off, which leaves the two buttons as the exits that finish the
        // activity.
        dialog.setCancelable(false);
        dialog.setCancelButton(R.string.cancel, (d, which) -> {
            d.dismiss();
            // Leaves the floating view in place and calls restoreSize on it, rather than removing
            // it as the confirm button does.
            FloatWindowManager.getInstance(this).restoreSize();
            finish();
        });
        dialog.setOkButton(R.string.mission_end, (d, which) -> {
            d.dismiss();
            FloatWindowManager.getInstance(this).removeFloatView();
            finish();
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(StudentShowFinishActivity.class.getName());

        super.onCreate(savedInstanceState);
        // Shares its layout with the network-warning activity in this package.
        setContentView(R.layout.activity_launch_live);
        StatusBarHelper.getInstance(this).setEnabled(false);
        showFinishDialog();
        NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates unchanged, so key handling, including back, is whatever the base activity
        // does.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(StudentShowFinishActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(StudentShowFinishActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(StudentShowFinishActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(StudentShowFinishActivity.class.getName());
        super.onStop();
    }
}
