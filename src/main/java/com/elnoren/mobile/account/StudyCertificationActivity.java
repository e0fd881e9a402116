/*
 * Reuses the certification flow of SimpleCertificationActivity and changes only its screen, as
 * initLayout supplies a dedicated layout and a sign-in loading message. Each lifecycle override
 * calls the superclass method between matching tracing begin and end calls, so the recorded
 * timings for create, restart, resume and start include the parent's own work.
 */
package com.elnoren.mobile.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.SimpleCertificationActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class StudyCertificationActivity extends SimpleCertificationActivity {

    /**
     * Replaces the parent's layout step; tvLoading must exist in activity_study_certification, or
     * findViewById returns null and setText throws.
     */
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_study_certification);

        TextView tvLoading = findViewById(R.id.tvLoading);
        tvLoading.setText(R.string.string_account_sign_in_loading);
    }

    /**
     * NBSInstrumented Begin
     */
    public  NBSTraceUnit _nbs_trace;

    /**
     * startTracing comes before super.onCreate and the end call after it, so the parent's setup
     * time falls inside the trace.
     */
    public  void  onCreate(Bundle  savedInstanceState)  {
        NBSTraceEngine.startTracing(StudyCertificationActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

        public  boolean  onKeyDown(int  keyCode,  KeyEvent  event)  {
            return  super.onKeyDown(keyCode,  event);
        }
        public  void  onRestart()  {
            NBSAppInstrumentation.activityRestartBeginIns(StudyCertificationActivity.class.getName());
            super.onRestart();
            NBSAppInstrumentation.activityRestartEndIns();
        }

    public void onResume()
    {
        NBSAppInstrumentation.activityResumeBeginIns(StudyCertificationActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

        /**
         * Reports the start to the application state monitor before the parent's start runs.
         */
        public void onStart() {
            NBSApplicationStateMonitor.getInstance().activityStarted(StudyCertificationActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

        /**
         * Unlike the other overrides, stop has no end call; it only reports the stop ahead of the
         * parent.
         */
        public void onStop() {
            NBSApplicationStateMonitor.getInstance().activityStopped(StudyCertificationActivity.class.getName());
            super.onStop();
        }
    /**
     * NBSInstrumented End
     */
}
