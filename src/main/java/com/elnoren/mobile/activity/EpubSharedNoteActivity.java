/*
 * Shows a single shared note by hosting NoteDetailFragment in the activity's fragment container.
 * The note identifier arrives as a string extra and is copied into the fragment's argument bundle,
 * and the fragment then replaces whatever the container holds. The remaining lifecycle overrides
 * only wrap the superclass calls in tracing begin and end calls.
 */
package com.elnoren.mobile.activity;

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
import note.detail.NoteDetailFragment;

@NBSInstrumented
public class EpubSharedNoteActivity extends BaseActivity {

    /**
     * Intent extra read in onCreate; if it is missing, a null string is passed on to the fragment.
     */
    public static final String NOTE_CIDS_EXTRA = "noteCids";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(EpubSharedNoteActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epub_shared_note);
        Bundle args = new Bundle();
        // The value is stored under the argument key noteId, not under the extra's own name.
        args.putString("noteId", getIntent().getStringExtra(NOTE_CIDS_EXTRA));
        NoteDetailFragment fragment = NoteDetailFragment.newInstance(args);
        // replace, not add, so any fragment already in fragmentContent is removed first; commit
        // schedules the transaction rather than running it immediately.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent,fragment).commit();

        // Closes the trace opened at the top of onCreate once the fragment transaction has been
        // queued.
        NBSAppInstrumentation.activityCreateEndIns();
    }
    /**
     * NBSInstrumented Begin
     */
    public  NBSTraceUnit _nbs_trace;

        public  boolean  onKeyDown(int  keyCode,  KeyEvent  event)  {
            return  super.onKeyDown(keyCode,  event);
        }
        public  void  onRestart()  {
            NBSAppInstrumentation.activityRestartBeginIns(EpubSharedNoteActivity.class.getName());
            super.onRestart();
            NBSAppInstrumentation.activityRestartEndIns();
        }

    public void onResume()
    {
        NBSAppInstrumentation.activityResumeBeginIns(EpubSharedNoteActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

        public void onStart() {
            NBSApplicationStateMonitor.getInstance().activityStarted(EpubSharedNoteActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

        public void onStop() {
            NBSApplicationStateMonitor.getInstance().activityStopped(EpubSharedNoteActivity.class.getName());
            super.onStop();
        }
    /**
     * NBSInstrumented End
     */
}
