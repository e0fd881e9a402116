/*
 * Live search screen on SearchActivity with search type 13, showing results in a
 * NoteBookSelectorFragment from createResultFragment. Like the batch-edit search, it finishes
 * during onCreate when the intent has no extras, and as a PlaybackStateCheck it always reports
 * itself available. The other overrides add NBS tracing around the superclass lifecycle calls.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import note.detail.NoteBookSelectorFragment;
import app.list.SearchActivity;
import app.search.history.SearchBaseView;
import app.attachment.PlaybackStateCheck;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class NoteBookSelectorSearchActivity extends SearchActivity implements PlaybackStateCheck {

    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NoteBookSelectorSearchActivity.class.getName());
        // Type and live mode are set before super.onCreate so the base class starts with them.
        searchType = 13;
        setLiveSearch(true);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Extras are only checked for presence here and the base onCreate has already run; the
        // create instrumentation is still ended before returning so the trace is closed.
        if (bundle == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public SearchBaseView createResultFragment() {
        // Built with the plain constructor, so unlike NoteBookSelectorActivity no argument bundle
        // is attached here.
        return new NoteBookSelectorFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NoteBookSelectorSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NoteBookSelectorSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NoteBookSelectorSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NoteBookSelectorSearchActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean isAvailable() {
        // Unconditionally true.
        return true;
    }
}
