/*
 * Shows the file list of one cache category. It passes the launching intent's extras to
 * CacheFileFragment.newInstance and adds that fragment to fragment_container, with NBS lifecycle
 * calls wrapped around each callback.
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
import app.cache.ui.CacheFileFragment;

/**
 * 缓存文件清理页面
 */
@NBSInstrumented
public class CacheFileActivity extends BaseActivity{
    /**
     * Trace unit field meant for the NBS instrumentation; the shown code never assigns it.
     */
    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CacheFileActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // The fragment is built on every onCreate. After recreation it is thrown away because the
        // check below skips the add, and the restored fragment keeps its first arguments.
        // getExtras returns null when the intent carried no extras, and that null is passed on
        // unchanged.
        CacheFileFragment fragment = CacheFileFragment.newInstance(getIntent().getExtras());
        // Added only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(com.elnoren.ocr.R.id.fragment_container, fragment)
                    .commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates every key event to BaseActivity without handling any.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CacheFileActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CacheFileActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Reports this class as started to the state monitor before super.onStart; onStop reports
        // it as stopped in the same way.
        NBSApplicationStateMonitor.getInstance().activityStarted(CacheFileActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CacheFileActivity.class.getName());
        super.onStop();
    }
}
