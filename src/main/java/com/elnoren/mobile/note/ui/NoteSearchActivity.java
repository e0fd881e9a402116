/*
 * Note search screen that adds a reorder mode on top of the shared SearchActivity. The results
 * fragment is kept in noteListFragment and reports edit-state changes back through
 * NoteListCallback. The right button puts the fragment into selection mode, and back press takes
 * it out. In choice mode the button is not set up, onEditStateChanged leaves it alone, and back
 * cancels the fragment's pick.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.list.SearchActivity;
import note.detail.NoteListFragment;
import app.attachment.PlaybackStateCheck;
import app.search.history.SearchBaseView;

@NBSInstrumented
public class NoteSearchActivity extends SearchActivity implements NoteListFragment.NoteListCallback, PlaybackStateCheck {

    public NoteListFragment noteListFragment;
    /**
     * Last editing state reported by the fragment; back press restores the right button only when
     * this is true.
     */
    public boolean searchActive;
    public NBSTraceUnit traceUnit;

    @Override
    public void onEditStateChanged(boolean editing) {
        searchActive = editing;
        if (noteListFragment == null || noteListFragment.isSelectionMode() || choiceMode) {
            return;
        }

        if (editing) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (noteListFragment != null && noteListFragment.isSelectionMode() && searchActive) {
            noteListFragment.setSelectionMode(false);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            if (noteListFragment != null && choiceMode) {
                noteListFragment.finishWithCancel();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NoteSearchActivity.class.getName());
        searchType = 5;
        setLiveSearch(true);
        super.onCreate(savedInstanceState);
        // choiceMode is read after super.onCreate, so the base has set it by then; in choice mode
        // the reorder button is not configured.
        if (!choiceMode) {
            rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
            rightButton.setText(R.string.pcenter_notes_my_reorder);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    initSelectCount();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onSearchTypeChanged(int newType) {
        if (noteListFragment != null && noteListFragment.isSelectionMode()) {
            return;
        }
        super.onSearchTypeChanged(newType);
    }

    @Override
    public SearchBaseView createResultFragment() {
        // Keeps the fragment so the button, back press and edit-state handling can reach it.
        noteListFragment = new NoteListFragment();
        noteListFragment.setCallback((NoteListFragment.NoteListCallback) this);
        return noteListFragment;
    }

    /**
     * Does nothing until the results fragment exists.
     */
    private void initSelectCount() {
        if (noteListFragment != null) {
            noteListFragment.setSelectionMode(true);
            rightButton.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NoteSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NoteSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NoteSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NoteSearchActivity.class.getName());
        super.onStop();
    }

}
