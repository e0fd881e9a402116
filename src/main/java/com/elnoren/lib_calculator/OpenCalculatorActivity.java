/*
 * An activity with a single clickable view that opens a calculator dialog, and that keeps a result
 * listener registered with the shared CalculatorManager for its whole life, showing each result as
 * a short toast. The listener is added in onCreate and removed in onDestroy, so each instance
 * registers it exactly once. Lifecycle callbacks are bracketed by NBS agent calls placed before
 * and after the matching super call.
 */
package com.elnoren.lib_calculator;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import base.lib.calculator.CalculatorDialog;
import base.lib.calculator.CalculatorManager;

@NBSInstrumented
public class OpenCalculatorActivity extends AppCompatActivity {

    public CalculatorDialog dialog;
    public NBSTraceUnit _nbs_trace;

    /**
     * Kept in a final field so the very instance passed to addListener is the one later given to
     * removeListener; failures are ignored.
     */
    private final CalculatorManager.ResultListener resultListener = new CalculatorManager.ResultListener() {
        @Override
        public void onResult(String result) {
            // The application context is used so the toast does not depend on this activity still
            // being on screen; the text is a fixed label followed by the result string.
            Toast.makeText(getApplicationContext(), "结果为:" + result, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(String error) {

        }
    };


    /**
     * Checks both null and isShowing, so calling it when there is no dialog or it is already
     * hidden does nothing.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is covered, and it is paired
        // with activityCreateEndIns at the end of the method.
        NBSTraceEngine.startTracing(OpenCalculatorActivity.class.getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_cal_activity_open_calculator);

        findViewById(R.id.openTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Goes through the outer instance, because inside this anonymous listener `this`
                // is the click listener and not the activity.
                OpenCalculatorActivity.launchCalculator(OpenCalculatorActivity.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The listener is removed again in onDestroy, so each recreation keeps only one.
        CalculatorManager.getInstance().addListener(resultListener);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(OpenCalculatorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onDestroy() {
        // Removing it before super.onDestroy stops the singleton from holding the listener after
        // destruction; as an anonymous inner class, that listener also references this activity.
        CalculatorManager.getInstance().removeListener(resultListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(OpenCalculatorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(OpenCalculatorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(OpenCalculatorActivity.class.getName());
        super.onStop();
    }


    private void showCalculatorDialog() {
        // Each call builds and shows a new dialog with the builder's default settings.
        new CalculatorDialog.Builder(this).build().show();
    }


    /**
     * Static entry point that needs a live activity, since the dialog is built with it as context.
     */
    public static void launchCalculator(OpenCalculatorActivity activity) {
        activity.showCalculatorDialog();
    }
}
