/*
 * Search screen for choosing students to add to a class group. The base search activity supplies
 * the keyword box and the action text, and a single ChooseEditStudentFragment shows the results.
 * Each search is handed to that fragment and then resets the action text. Given a non-empty
 * selection, updateOkButton shows a count, and a tap asks the fragment to add the chosen students.
 * Back presses go to the fragment first, and the lifecycle overrides wrap the base calls with
 * performance-tracing hooks.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.classtask.ChooseEditStudentFragment;
import app.list.BaseSearchActivity;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AddClassGroupMemberSearchActivity extends BaseSearchActivity {
    /**
     * Created lazily in createResultFragment and then reused, so later searches, the click handler
     * and the back key all reach the same instance.
     */
    public ChooseEditStudentFragment fragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void doSearch(String keyword) {
        fragment.searchStudents(keyword, true);
        // An empty list is passed, so after every search the action text shows the plain ok label
        // in grey with no click listener.
        List<ClassManageStudent> selectIds = new ArrayList<>();
        updateOkButton(selectIds);
    }

    public void updateOkButton(List<ClassManageStudent> selectIds) {
        // For example, three selected students give the ok string followed by "(3)" in blue; an
        // empty list takes the else branch instead.
        if (selectIds.size() > 0) {
            actionText.setTextColor(getResources().getColor(R.color.elnoren_blue));
            actionText.setText(getResources().getString(R.string.ok) + "(" + selectIds.size() + ")");
            actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The fragment may be detached by the time the tap arrives, so the add runs
                    // only while it is attached.
                    if (fragment != null && fragment.isAdded())
                        fragment.addStudentsToGroup();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            actionText.setText(getResources().getString(R.string.ok));
            actionText.setTextColor(getResources().getColor(R.color.color_999999));
            // Clearing the listener means a tap on the grey label does nothing.
            actionText.setOnClickListener(null);
        }
    }

    @Override
    public void onBackPressed() {
        // If the fragment consumes the back press, the activity stays open.
        if (fragment.onBackPressed())
            return;
        else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AddClassGroupMemberSearchActivity.class.getName());
        // Assigned before super.onCreate runs, so any use of searchType during the base setup
        // already sees this value.
        searchType = 35;
        super.onCreate(savedInstanceState);
        actionText.setVisibility(View.VISIBLE);
        keywordEdit.setHint("姓名/学号");
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public Fragment createResultFragment() {
        Bundle args = getIntent().getExtras();
        // Only the first call builds the fragment, using the launching intent's extras as its
        // arguments.
        if (fragment == null) {
            fragment = ChooseEditStudentFragment.newInstance(args);
        }
        return fragment;
    }

    /**
     * Starts this screen for a result and copies the given bundle into the intent, so
     * createResultFragment can pass it to the fragment.
     */
    public static void start(Activity act, Bundle bundle, int requestCode) {
        Intent intent = new Intent(act, AddClassGroupMemberSearchActivity.class);
        intent.putExtras(bundle);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AddClassGroupMemberSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AddClassGroupMemberSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AddClassGroupMemberSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AddClassGroupMemberSearchActivity.class.getName());
        super.onStop();
    }
}
