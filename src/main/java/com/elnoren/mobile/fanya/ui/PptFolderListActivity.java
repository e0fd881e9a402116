/*
 * Hosts a PptFolderFragment2 for browsing folders and hands the chosen items back to the caller
 * when the screen is left. The fragment is created from the intent extras and added to
 * flContainer. Swipe-back is blocked while the fragment has an earlier level. On the back key, the
 * fragment first gets the chance to consume it. Otherwise its current list is read: an empty list
 * means a plain back, and a non-empty list is returned in a result intent before finishing.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.base.lifecycle.helper.BackPressListener;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.base.lifecycle.BaseActivity;
import app.classtask.PptFolderFragment2;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class PptFolderListActivity extends BaseActivity {

    public PptFolderFragment2 folderFragment;
    public NBSTraceUnit traceUnit;
    /**
     * Starts empty and is replaced by the fragment's list each time a back press reaches the
     * activity.
     */
    public List<ClassPPT> selectedClasses = new ArrayList<>();
    public BackPressListener previousChecker = new BackPressListener() {
        @Override
        public boolean interceptsSwipeBack() {
            return fragmentOf(PptFolderListActivity.this).hasPrevious();
        }
    };

    @Override
    public void onBackPressed() {

        // if fragment has backward stack, revert this stack first!
        if (folderFragment.onBackPressed()) {
            return;
        }

        this.selectedClasses = folderFragment.getPptList();
        // With nothing selected, no result intent is set and the caller gets the default result.
        if (selectedClasses.isEmpty()) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Copied into an ArrayList because putParcelableArrayList accepts only that type,
            // whatever List the fragment returned.
            ArrayList<ClassPPT> arrayList = new ArrayList<>();
            arrayList.addAll(selectedClasses);
            bundle.putParcelableArrayList("selectedList", arrayList);
            // The caller has to read the "data" bundle extra and then its "selectedList" entry to
            // get the items.
            intent.putExtra("data", bundle);
            // The list travels with RESULT_CANCELED, so a caller that checks only for RESULT_OK
            // will not see it.
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PptFolderListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        StatusBarHelper.of(this).setBackPressListener(previousChecker);

        // The fragment receives the extras exactly as passed, which may be null.
        this.folderFragment = PptFolderFragment2.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, folderFragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Used by the swipe listener; returns null before onCreate has run.
     */
    public static PptFolderFragment2 fragmentOf(PptFolderListActivity activity) {
        return activity.folderFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PptFolderListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PptFolderListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PptFolderListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PptFolderListActivity.class.getName());
        super.onStop();
    }
}
