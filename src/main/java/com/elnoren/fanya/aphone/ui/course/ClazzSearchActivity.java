/*
 * Search screen for classes that shows its results in a TeacherClazzListFragment. onCreate reads
 * the search type and course parameters from the intent before calling super.onCreate, then
 * adjusts the search field and clear button. createResultFragment builds the fragment with the
 * course parameters and a from value of 1. doSearch forwards each keyword to that fragment only
 * while it is attached, and auto-search is switched off.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.classtask.TeacherClazzListFragment;
import app.list.BaseSearchActivity;
import app.util2.CommonUtils2;

@NBSInstrumented
public class ClazzSearchActivity extends BaseSearchActivity {
    public NBSTraceUnit _nbs_trace;
    public CourseParams courseParams;
    public TeacherClazzListFragment searchFragment2;
    public Clazz clazz;

    @Override
    public void doSearch(String keyword) {
        // Keywords that arrive before the fragment is attached, or after it is removed, are
        // dropped rather than sent to a detached fragment.
        if (searchFragment2 != null && searchFragment2.isAdded()) {
            searchFragment2.searchClazz(keyword);
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before the base class handles the back press.
        CommonUtils2.hideSoftInput(this, clearView);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ClazzSearchActivity.class.getName());
        // These values are set before super.onCreate, so they are already in place during the base
        // class's own setup. searchType falls back to 31 when the intent carries no value.
        setAutoSearch(false);
        Intent intent = getIntent();
        searchType = intent.getIntExtra("searchType", 31);
        courseParams = intent.getParcelableExtra("params");

        super.onCreate(savedInstanceState);

        keywordEdit.setHint(getString(R.string.search_clazz));
        keywordEdit.setTextColor(Color.parseColor("#999999"));
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                clearSearch();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        clearView.setVisibility(View.GONE);
        searchFragment.setSearchMode(true);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ClazzSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ClazzSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ClazzSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ClazzSearchActivity.class.getName());
        super.onStop();
    }

    /**
     * The fragment is created once and kept in searchFragment2 so doSearch can reach it. Its
     * arguments carry the courseParams read in onCreate and from set to 1.
     */
    @Override
    public Fragment createResultFragment() {
        if (searchFragment2 == null) {
            searchFragment2 = new TeacherClazzListFragment();
        }
        Bundle args = new Bundle();
        args.putParcelable("params", courseParams);
        args.putInt("from", 1);
        searchFragment2.setArguments(args);
        return searchFragment2;
    }
}
