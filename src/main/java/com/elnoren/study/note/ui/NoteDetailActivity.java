/*
 * Shows a note detail screen by hosting a single NoteDetailFragment in the layout's fragment
 * container, built from the intent's extras. When the activity is recreated, the fragment manager
 * has already re-attached the earlier fragment, so onCreate looks it up instead of adding a second
 * copy. The lifecycle overrides wrap each super call in begin and end tracing hooks so the time
 * spent in each callback is recorded. onDestroy and onKeyDown only delegate to the base class.
 */
package com.elnoren.study.note.ui;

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
import d.g.l0.notedetail.NoteDetailFragment;

@NBSInstrumented
public class NoteDetailActivity extends BaseActivity {
    public NoteDetailFragment noteFragment;
    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation, including layout inflation
        // and the fragment setup, falls inside the span that is closed at the end of the method.
        NBSTraceEngine.startTracing(NoteDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        // With a saved state the manager restores the old fragment on its own, and adding a new
        // one as well would stack two fragments in the container.
        if (savedInstanceState != null) {
            noteFragment = (NoteDetailFragment) getSupportFragmentManager()
                    .findFragmentById(com.elnoren.ocr.R.id.fragment_container);
        }
        // Also covers a saved state in which no fragment was found, so the container is never left
        // empty.
        if (noteFragment == null) {
            noteFragment = NoteDetailFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().
                    beginTransaction().
                    add(com.elnoren.ocr.R.id.fragment_container, noteFragment).
                    commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NoteDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NoteDetailActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NoteDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NoteDetailActivity.class.getName());
        super.onStop();
    }
}
