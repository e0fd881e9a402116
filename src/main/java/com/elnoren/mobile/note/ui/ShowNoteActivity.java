/*
 * Hosts a NoteDetailFragment built from the launching intent's extras and decides, on back press,
 * whether to leave and what result to return. Back goes through finishWithResult. It first lets
 * the fragment veto leaving, then refreshes the fragment's content and sets a result that depends
 * on preview mode and on whether the note has a title. Finally it stops audio playback and
 * finishes. Edge swipes are forwarded to the fragment as page events.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.core.base.lifecycle.swipe.SwipeEvent;
import note.detail.NoteDetailFragment;

@NBSInstrumented
public class ShowNoteActivity extends BaseActivity {

    public NoteDetailFragment noteFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ShowNoteActivity.class.getName());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment);

        // All extras from the launching intent go straight to the fragment, so the fragment, not
        // this activity, reads the note arguments.
        noteFragment = NoteDetailFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, noteFragment)
                .commit();

        MobclickAgent.onEvent(this, "openNote");
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void finishWithResult() {
        if (noteFragment != null) {
            // A false return means the fragment handled back itself, so the activity stays open
            // and no result is set.
            if (!noteFragment.onBackPressed()){
                return;
            }
            noteFragment.refreshNoteContent();
            // In preview mode the fragment's own result intent is returned. Otherwise a result is
            // set only when the note has no title; with a title, no result is set here.
            if (noteFragment.isPreviewMode()) {
                setResult(RESULT_OK, noteFragment.getResultIntent());
            } else if (!noteFragment.hasNoteTitle()){
                // The three flags come from the fragment's draft, load-complete and reply-visible
                // states and are sent inside an "args" bundle.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDeleted", noteFragment.isDraftMode());
                bundle.putBoolean("isUpdate", noteFragment.isLoadComplete());
                bundle.putBoolean("isStrik", noteFragment.isReplyVisible());
                Intent intent = new Intent();
                intent.putExtra("args", bundle);
                setResult(RESULT_OK, intent);
            }
        } else {
            super.onBackPressed();
        }
        // Playback is stopped on every path that reaches here, so audio does not keep playing
        // after the screen closes.
        AudioPlayerController.getInstance().stop();
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onEdgeTouch() {
        SwipeEvent swipeEvent = StatusBarHelper.getSwipeEvent(this);
        if (noteFragment != null) {
            noteFragment.onPageEvent(swipeEvent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ShowNoteActivity.class.getName());


        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ShowNoteActivity.class.getName());


        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ShowNoteActivity.class.getName());


        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ShowNoteActivity.class.getName());


        super.onStop();
    }

}
