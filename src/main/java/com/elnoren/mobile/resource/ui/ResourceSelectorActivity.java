/*
 * Hosts a single ResourceSelectorFragment in flContainer, built from the Bundle passed in the args
 * extra. On recreation, the fragment restored by the fragment manager is reused instead of adding
 * a second one on top. Back presses go to the fragment's goBack(0) while it is attached, and
 * otherwise take the default path.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;

@NBSInstrumented
public class ResourceSelectorActivity extends BaseActivity {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    public ResourceSelectorFragment selectorFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ResourceSelectorActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        StatusBarHelper.with(this).setDarkMode(false);
        // A new fragment is added only when the system has not already restored one into the
        // container; after a restore the restored instance is reused.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The instanceof check also covers a saved state whose container is empty or holds another
        // fragment type; in that case a fresh fragment is added.
        if (savedInstanceState != null && fragmentManager.findFragmentById(R.id.flContainer) instanceof ResourceSelectorFragment) {
            selectorFragment = (ResourceSelectorFragment) fragmentManager.findFragmentById(R.id.flContainer);
        } else {
            selectorFragment = ResourceSelectorFragment.newInstance(getIntent().getBundleExtra("args"));
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.flContainer, selectorFragment);
            // commit is asynchronous, so isAdded may still be false right after onCreate returns.
            ft.commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public void onBackPressed() {
        // Before the add transaction has run, or after the fragment is removed, back falls through
        // to the default behaviour.
        if (selectorFragment != null && selectorFragment.isAdded()) {
            selectorFragment.goBack(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ResourceSelectorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ResourceSelectorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ResourceSelectorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ResourceSelectorActivity.class.getName());
        super.onStop();
    }
}
