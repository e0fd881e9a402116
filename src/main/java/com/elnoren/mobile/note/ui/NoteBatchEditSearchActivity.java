/*
 * Live search screen on SearchActivity with search type 5, whose results are shown in a
 * NoteBatchEditFragment supplied by createResultFragment. It needs intent extras: when there are
 * none it finishes during onCreate. It also implements PlaybackStateCheck and reports itself
 * always available. The lifecycle overrides only add NBS tracing around the superclass calls.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import note.detail.NoteBatchEditFragment;
import app.list.SearchActivity;
import app.search.history.SearchBaseView;
import app.attachment.PlaybackStateCheck;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class NoteBatchEditSearchActivity extends SearchActivity implements PlaybackStateCheck {

    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NoteBatchEditSearchActivity.class.getName());
        // Search type and live-search mode are both set before super.onCreate so the base class
        // sees them from the start.
        searchType = 5;
        setLiveSearch(true);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Extras are only checked for presence, not read here; by the time this runs the base
        // onCreate has already completed, so finish only closes an already-built screen.
        if (bundle == null) {
            finish();
            // The create instrumentation is ended on the early-exit path too, so every
            // startTracing call gets a matching end.
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public SearchBaseView createResultFragment() {
        // Returns a new instance on each call, with no arguments set here.
        return new NoteBatchEditFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NoteBatchEditSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NoteBatchEditSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NoteBatchEditSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NoteBatchEditSearchActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean isAvailable() {
        // Returns true whatever the state, for the PlaybackStateCheck contract.
        return true;
    }
}
