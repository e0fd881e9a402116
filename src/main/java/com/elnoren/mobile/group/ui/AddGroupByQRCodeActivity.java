/*
 * Shows a QR code capture screen by placing a QRCodeCaptureFragment in the container of a
 * single-fragment layout, handing it the incoming "CaptureIsbn" string as its argument. The
 * fragment is added only on first creation, and the remaining lifecycle methods just wrap the
 * superclass calls with NBS tracing begin and end calls.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import group.topic.detail.QRCodeCaptureFragment;

@NBSInstrumented
public class AddGroupByQRCodeActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AddGroupByQRCodeActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        Bundle bundle = new Bundle();
        // If the launching intent lacks "CaptureIsbn", null is stored under that key and the
        // fragment receives null.
        String notedId = getIntent().getStringExtra("CaptureIsbn");
        bundle.putString("CaptureIsbn", notedId);
        // On recreation the fragment manager restores the earlier fragment, so adding here again
        // would stack a second capture fragment in fl_container.
        if (savedInstanceState == null) {
            QRCodeCaptureFragment captureFragment = new QRCodeCaptureFragment();
            captureFragment.setArguments(bundle);
            // commitAllowingStateLoss lets the add go through even if state has already been
            // saved, at the cost of the transaction possibly being lost on restore.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container, captureFragment)
                    .commitAllowingStateLoss();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AddGroupByQRCodeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AddGroupByQRCodeActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AddGroupByQRCodeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AddGroupByQRCodeActivity.class.getName());
        super.onStop();
    }
}
