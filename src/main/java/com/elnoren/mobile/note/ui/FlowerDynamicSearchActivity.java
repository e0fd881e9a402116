/*
 * Search screen built on SearchActivity. It sets its search type and live-search mode before the
 * base onCreate runs, and shows results in a NoteDetailPage; the other overrides only add tracing
 * hooks around the superclass calls.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.list.SearchActivity;
import note.detail.NoteDetailPage;
import app.search.history.SearchBaseView;

/**
 * 搜索动态
 */
@NBSInstrumented
public class FlowerDynamicSearchActivity extends SearchActivity {

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(FlowerDynamicSearchActivity.class.getName());
        // Set ahead of super.onCreate, so both are already in place during the base class's own
        // creation.
        searchType = 37;
        setLiveSearch(true);
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The base SearchActivity calls this to obtain the view that displays results.
     */
    @Override
    public SearchBaseView createResultFragment() {
        return new NoteDetailPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This and the following lifecycle overrides only surround the superclass call with
     * tracing-agent hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(FlowerDynamicSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(FlowerDynamicSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(FlowerDynamicSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(FlowerDynamicSearchActivity.class.getName());
        super.onStop();
    }
}
