/*
 * Search screen for shared notes, built on the generic SearchActivity. It sets the search type and
 * live search before the base class creates itself, and it supplies a ShareNoteListFragment to
 * show results. The remaining lifecycle overrides only wrap the base calls in tracing start and
 * end hooks.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.search.history.SearchBaseView;
import note.detail.ShareNoteListFragment;
import app.list.SearchActivity;

@NBSInstrumented
public class ShareNoteSearchActivity extends SearchActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before any setup, so the create span includes the base class's onCreate.
        NBSTraceEngine.startTracing(ShareNoteSearchActivity.class.getName());

        // search type of shared notes
        searchType = 5;
        // Both settings are made before super.onCreate so they are already in place when the base
        // class's onCreate runs.
        setLiveSearch(true);
        super.onCreate(savedInstanceState);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public SearchBaseView createResultFragment() {
        // A new fragment is built on each call and returned as the result view for the base search
        // screen.
        return new ShareNoteListFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // The begin and end hooks sit on either side of super.onResume, so the traced span covers
        // only the base class's work.
        NBSAppInstrumentation.activityResumeBeginIns(ShareNoteSearchActivity.class.getName());

        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ShareNoteSearchActivity.class.getName());

        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ShareNoteSearchActivity.class.getName());

        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ShareNoteSearchActivity.class.getName());

        super.onStop();
    }

}
