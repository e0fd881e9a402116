/*
 * Hosts a RecommendFilterFragment in a plain container and passes the launching Intent's extras
 * straight through as the fragment's arguments. onCreate sets the layout before
 * initFilterFragment, so fl_container exists when the fragment is looked up or added. The other
 * lifecycle overrides only wrap their super calls with instrumentation hooks.
 */
package com.elnoren.mobile.study.home.mainpage.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.home.recommend.RecommendFilterFragment;

@NBSInstrumented
public class RecommendFilterActivity extends BaseActivity{
    /**
     * Either the fragment restored into fl_container or the one created in initFilterFragment.
     */
    public RecommendFilterFragment filterFragment;

    private void initFilterFragment() {
        // A fragment restored after a config change is reused, so no second copy is stacked over it.
        filterFragment = (RecommendFilterFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (filterFragment != null) {
            return;
        }
        filterFragment = new RecommendFilterFragment();
        // getExtras returns null when the Intent carried no extras, and the fragment then gets no
        // arguments.
        Bundle arguments = getIntent().getExtras();
        filterFragment.setArguments(arguments);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_container, filterFragment);
        // commitAllowingStateLoss lets the add go through even after state was saved, accepting
        // that it may not survive a restore.
        ft.commitAllowingStateLoss();
    }

    public NBSTraceUnit traceUnit;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after the fragment is added, covering the
        // whole creation.
        NBSTraceEngine.startTracing(RecommendFilterActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_channels_filter);
        initFilterFragment();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RecommendFilterActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RecommendFilterActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Reports the start and stop of this screen to the application state monitor around the
        // super calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(RecommendFilterActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RecommendFilterActivity.class.getName());
        super.onStop();
    }
}
