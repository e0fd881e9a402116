/*
 * Hosts a note list fragment as the whole screen and hands it the launching intent's extras as its
 * input. Each lifecycle callback wraps the superclass call in instrumentation begin and end calls.
 * Tracing starts first in onCreate, so the create span also covers layout inflation and the
 * fragment transaction.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import note.detail.NoteListFragment;

/**
 * 选择个人笔记
 */
@NBSInstrumented
public class SelectNoteActivity extends BaseActivity {

    /**
     * Holds the fragment created in onCreate so the activity can still reach it after the
     * transaction has been committed.
     */
    public NoteListFragment noteFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SelectNoteActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The layout must be set before the transaction, because it supplies the flContainer view
        // that the fragment is placed into.
        setContentView(R.layout.activity_topic_list);
        Bundle bundle = getIntent().getExtras();
        // The extras bundle is passed on as is, including when the intent carries no extras.
        noteFragment = NoteListFragment.newInstance(bundle);
        // The fragment is swapped in with replace, so any fragment already in flContainer is
        // removed. On re-creation, the fragment restored by the framework is therefore swapped for
        // this new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, noteFragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SelectNoteActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SelectNoteActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SelectNoteActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SelectNoteActivity.class.getName());
        super.onStop();
    }
}
