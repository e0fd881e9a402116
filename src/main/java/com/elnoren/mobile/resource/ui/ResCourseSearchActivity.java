/*
 * Runs a course search on top of BaseSearchActivity. onCreate copies the launch extras into
 * fields, and createResultFragment passes them as arguments to the ChapterPickerActivity instance
 * that shows the results. Each keyword given to doSearch is forwarded to that instance, but only
 * while it is attached. The extras, searchType and the auto-search flag are all set before
 * super.onCreate, so they are already in place during base-class creation.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.launch.ChapterPickerActivity;
import app.list.BaseSearchActivity;
import app.util2.CommonUtils2;

@NBSInstrumented
public class ResCourseSearchActivity extends BaseSearchActivity {
    public int fromSource;
    public int toolBarType;
    public int modeValue;
    public boolean filterCourse;
    public ChapterPickerActivity searchFragment22;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ResCourseSearchActivity.class.getName());
        searchType = 28;
        setAutoSearch(true);
        Intent intent = getIntent();
        // Missing extras default to from 0, toolBar 1, mode 0 and filterCourse false. With no
        // intent at all, the fields keep Java defaults instead, so toolBarType would be 0 rather
        // than 1.
        if (intent != null) {
            fromSource = intent.getIntExtra("from", 0);
            toolBarType = intent.getIntExtra("toolBar", 1);
            modeValue = intent.getIntExtra("mode", 0);
            filterCourse = intent.getBooleanExtra("filterCourse", false);
        }
        super.onCreate(savedInstanceState);
        // The secondary action text gets a search handler and is then hidden at once, so the
        // handler runs only if something later makes the text visible.
        actionTextAlt.setText(getString(R.string.comment_serarch));
        actionTextAlt.setTextColor(Color.parseColor("#999999"));
        actionTextAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                performSearch();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        actionTextAlt.setVisibility(View.GONE);
        searchFragment.setSearchMode(true);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void doSearch(String keywods) {
        if (searchFragment22 != null && searchFragment22.isAdded()) {
            searchFragment22.search(keywods);
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard tied to actionTextAlt is hidden before the normal back handling runs.
        CommonUtils2.hideSoftInput(ResCourseSearchActivity.this, actionTextAlt);
        super.onBackPressed();
    }

    @Override
    public Fragment createResultFragment() {
        if (searchFragment22 == null) {
            searchFragment22 = ChapterPickerActivity.newInstance();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("from", fromSource);
        bundle.putInt("toolBar", toolBarType);
        bundle.putInt("mode", modeValue);
        bundle.putBoolean("filterCourse", filterCourse);
        searchFragment22.setArguments(bundle);
        return searchFragment22;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ResCourseSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ResCourseSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ResCourseSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ResCourseSearchActivity.class.getName());
        super.onStop();
    }
}
