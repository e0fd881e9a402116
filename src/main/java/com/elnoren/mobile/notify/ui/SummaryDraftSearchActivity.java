/*
 * Search screen that reuses SummaryDraftListFragment as its result view by returning it from
 * SearchActivity's createResultFragment hook. Before super.onCreate runs, it turns on live search
 * and sets the inherited searchType to 44. Both are set first so they are already in place while
 * the base class's onCreate does its setup. The remaining lifecycle overrides only wrap the base
 * calls in NBS instrumentation begin and end calls.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.course.select.SummaryDraftListFragment;
import app.list.SearchActivity;
import app.search.history.SearchBaseView;

@NBSInstrumented
public class SummaryDraftSearchActivity extends SearchActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SummaryDraftSearchActivity.class.getName());
        // Must stay before super.onCreate; moving it after would leave the base setup running with
        // the previous live-search setting.
        setLiveSearch(true);
        searchType = 44;
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public SearchBaseView createResultFragment() {
        // A new fragment instance is created on each call, so no state carries over from an
        // earlier result view.
        return new SummaryDraftListFragment();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SummaryDraftSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SummaryDraftSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SummaryDraftSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SummaryDraftSearchActivity.class.getName());
        super.onStop();
    }
}
