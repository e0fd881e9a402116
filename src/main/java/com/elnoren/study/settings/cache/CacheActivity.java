/*
 * Shows the cache-cleaning screen by adding a CacheFragment to the shared fragment_container
 * layout, and does nothing else itself. NBS instrumentation calls wrap each lifecycle callback so
 * the tracing agent records create, start, restart, resume and stop under this class name.
 */
package com.elnoren.study.settings.cache;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.cache.ui.CacheFragment;

/**
 * 缓存清理页面
 */
@NBSInstrumented
public class CacheActivity extends BaseActivity{
    /**
     * Trace unit field meant for the NBS instrumentation; the shown code never assigns it.
     */
    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends with activityCreateEndIns at the end, so
        // the measured span covers the base class setup, the layout and the fragment transaction.
        NBSTraceEngine.startTracing(CacheActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // The fragment is added only on first creation; after recreation with a saved state
        // the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(com.elnoren.ocr.R.id.fragment_container, CacheFragment.newInstance())
                    .commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key event straight to BaseActivity and handles none here.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CacheActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CacheActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // onStart and onStop report this class name as started or stopped to the application state
        // monitor before delegating to super.
        NBSApplicationStateMonitor.getInstance().activityStarted(CacheActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CacheActivity.class.getName());
        super.onStop();
    }
}
