/*
 * Opens a search screen whose results are shown in a CourseGroupClassSearchFragment. The
 * "classInfos" list from the launching intent is passed on to that fragment. BaseSearchActivity
 * calls createResultFragment to get the fragment and calls doSearch with the query text, which is
 * forwarded to the fragment.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.list.BaseSearchActivity;
import group.topic.detail.CourseGroupClassSearchFragment;
import app.util2.CommonUtils2;

import java.util.ArrayList;

@NBSInstrumented
public class CourseGroupClassSearchActivity extends BaseSearchActivity {

    public CourseGroupClassSearchFragment fragment;

    @Override
    public void doSearch(String searchString) {
        // A query that arrives before the fragment exists or is attached is dropped, not queued.
        if (fragment != null && fragment.isAdded()) {
            fragment.search(searchString);
        }

    }


    @Override
    public void onBackPressed() {
        // The soft keyboard tied to actionTextAlt is hidden before the normal back handling, so it
        // does not stay open after the screen closes.
        CommonUtils2.hideSoftInput(CourseGroupClassSearchActivity.this, actionTextAlt);
        super.onBackPressed();
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CourseGroupClassSearchActivity.class.getName());
        // searchType and auto-search are set before super.onCreate so they are already in place
        // while the base class sets itself up.
        searchType = 31;
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public Fragment createResultFragment() {
        // This is null when the intent has no "classInfos" extra, and null is then stored in the
        // bundle as is.
        ArrayList classInfos = getIntent().getParcelableArrayListExtra("classInfos");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("classInfos", classInfos);
        // A new bundle is built on every call, but it is used only when the fragment is first
        // created. Later calls return the cached instance unchanged.
        if (fragment == null) {
            fragment = CourseGroupClassSearchFragment.newInstance(bundle);
        }
        return fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CourseGroupClassSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CourseGroupClassSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CourseGroupClassSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CourseGroupClassSearchActivity.class.getName());
        super.onStop();
    }
}
