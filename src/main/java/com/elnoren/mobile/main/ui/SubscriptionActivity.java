/*
 * Hosts one SubscriptionParentFragment in the flContainer view and offers the system back key to
 * it first, so pages stacked inside the fragment close before the activity finishes. Each
 * lifecycle override wraps its super call in NBS instrumentation begin and end calls. In onCreate,
 * startTracing runs first and activityCreateEndIns runs only after the fragment is in place.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity2;

@NBSInstrumented
public class SubscriptionActivity extends BaseActivity2 {
    /**
     * Set in onCreate to either the restored fragment or a new one, and read by onBackPressed, so
     * it must be non-null before back can be pressed.
     */
    public SubscriptionParentFragment parentFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onBackPressed() {
        // canGoBack decides whether the fragment takes the key; only when it declines does the
        // default handling close the activity.
        if (parentFragment.canGoBack()) {
            parentFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SubscriptionActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // On recreation from saved state the restored fragment is reused; a new one is added only
        // when none is present, so the reference always points at the hosted instance.
        if (savedInstanceState != null) {
            parentFragment = (SubscriptionParentFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        }
        // This branch also covers a restore where the container was empty, because
        // findFragmentById then returns null and a fresh fragment is added.
        if (parentFragment == null) {
            parentFragment = new SubscriptionParentFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flContainer, parentFragment)
                    .commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SubscriptionActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SubscriptionActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor records the start before super runs, just as onStop records the stop
        // before its super call.
        NBSApplicationStateMonitor.getInstance().activityStarted(SubscriptionActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SubscriptionActivity.class.getName());
        super.onStop();
    }
}
