/*
 * Screen that hosts AccountProfileFragment in its fragment container. Its lifecycle callbacks are
 * wrapped with NBS tracing calls so that create, restart, resume and start are timed, while key
 * handling simply defers to the base activity.
 */
package com.elnoren.study.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.account.profile.AccountProfileFragment;
import app.base.lifecycle.BaseActivity;

@NBSInstrumented
public class AccountProfileActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after the fragment transaction is
        // committed, so the measured span covers layout inflation and fragment setup.
        NBSTraceEngine.startTracing(AccountProfileActivity.class.getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_profile);

        AccountProfileFragment fragment = AccountProfileFragment.newInstance();
        // After recreation, the fragment manager restores the previous fragment into the
        // container; replace swaps it for the fresh instance instead of stacking a second one on
        // top.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.elnoren.ocr.R.id.fragment_container, fragment)
                .commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AccountProfileActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AccountProfileActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AccountProfileActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Unlike the other callbacks, stop has only the monitor notification and no matching end
        // call.
        NBSApplicationStateMonitor.getInstance().activityStopped(AccountProfileActivity.class.getName());
        super.onStop();
    }

}
