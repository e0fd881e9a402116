/*
 * Hosts a NoteBookEditFragment in a plain container and provides static launchers that start this
 * activity for a result. Every launcher builds a NoteBookEditFragment.Params and funnels into
 * launch, which stores it under the "params" extra. Because onCreate passes the whole extras
 * bundle as the fragment's arguments, the fragment receives that "params" entry. Starting from a
 * fragment, when one is given, routes the result back to that fragment rather than to its
 * activity.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import app.base.lifecycle.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class NoteBookEditActivity  extends BaseActivity{

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NoteBookEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        Bundle bundle = getIntent().getExtras();
        // A fragment is built on every onCreate but added only on first creation, so after
        // recreation this instance is discarded.
        Fragment fragment = new NoteBookEditFragment();
        fragment.setArguments(bundle);
        // This adds a new fragment only on first creation; after recreation the restored one is
        // kept. The add is allowed after state was saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Does nothing when both fragment and activity are null. A non-null fragment wins, and its
     * getActivity() is used as the intent context, so it must be attached. With null params no
     * extra is put.
     */
    public static void launch(Fragment fragment, Activity activity, NoteBookEditFragment.Params params, int requestCode) {
        if (fragment == null && activity == null) return;

        Activity baseActivity = fragment == null ? activity : fragment.getActivity();
        Intent intent = new Intent(baseActivity, NoteBookEditActivity.class);
        if (params != null) {
            intent.putExtra("params", params);
        }

        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            baseActivity.startActivityForResult(intent, requestCode);
        }
    }


    /**
     * Always passes non-null params; a null notebook leaves pNoteBook at the Params default rather
     * than assigning null.
     */
    public static void launchForNoteBook(Fragment fragment, Activity activity, NoteBook pNoteBook, int requestCode) {
        NoteBookEditFragment.Params params = new NoteBookEditFragment.Params();
        if (pNoteBook != null) {
            params.pNoteBook = pNoteBook;
        }
        launch(fragment, activity, params, requestCode);
    }

    /**
     * Assigns all three fields as given, including a null pNoteBook.
     */
    public static void launchWithState(Fragment fragment, Activity activity, NoteBook pNoteBook, int openedState, int from, int requestCode) {
        NoteBookEditFragment.Params params = new NoteBookEditFragment.Params();
        params.pNoteBook = pNoteBook;
        params.openedState = openedState;
        params.from = from;
        launch(fragment, activity, params, requestCode);
    }

    /**
     * Same as launchWithState except that from keeps its Params default.
     */
    public static void launchWithOpenedState(Fragment fragment, Activity activity, NoteBook pNoteBook, int openedState, int requestCode) {
        NoteBookEditFragment.Params params = new NoteBookEditFragment.Params();
        params.pNoteBook = pNoteBook;
        params.openedState = openedState;
        launch(fragment, activity, params, requestCode);
    }

    /**
     * Sets both notebook fields and leaves openedState and from at their defaults.
     */
    public static void launchWithNoteBooks(Fragment fragment, Activity activity, NoteBook noteBook, NoteBook pNoteBook, int requestCode) {
        NoteBookEditFragment.Params params = new NoteBookEditFragment.Params();
        params.pNoteBook = pNoteBook;
        params.noteBook = noteBook;
        launch(fragment, activity, params, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NoteBookEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NoteBookEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NoteBookEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NoteBookEditActivity.class.getName());
        super.onStop();
    }
}
