/*
 * Search screen that looks up students within a single class, which is passed in as the "class"
 * extra. onCreate fixes searchType and turns off auto search before the base search activity is
 * created. createResultFragment supplies a StudentClassFragment carrying the class, and doSearch
 * forwards each key to that fragment's searchStudents once it is attached.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.elnoren.fanya.common.model.Clazz;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.list.BaseSearchActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.course.student.StudentClassFragment;

/**
 * 学生班级搜索
 */
@NBSInstrumented
public class StudentClassSearchActivity extends BaseSearchActivity {

    /**
     * Created lazily and reused. doSearch ignores keys while it is null or not added.
     */
    public StudentClassFragment resultFragment;
    public Clazz clazz;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(StudentClassSearchActivity.class.getName());
        // searchType and auto search are set before super.onCreate so they are in place during the
        // base class's creation. The intent must carry extras, because getExtras() is dereferenced
        // directly.
        searchType = 38;
        setAutoSearch(false);
        clazz = getIntent().getExtras().getParcelable("class");
        super.onCreate(savedInstanceState);
        StatusBarHelper.with(this).setDarkMode(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void doSearch(String key) {
        if (resultFragment != null && resultFragment.isAdded()) {
            resultFragment.searchStudents(key);
        }
    }

    @Override
    public Fragment createResultFragment() {
        if (resultFragment == null) {
            resultFragment = new StudentClassFragment();
        }
        // A fresh argument bundle is built on every call, holding the class and a from flag of 1,
        // even when the fragment instance is reused.
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putInt("from", 1);
        resultFragment.setArguments(bundle);
        return resultFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override calls super between the monitoring hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(StudentClassSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(StudentClassSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(StudentClassSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(StudentClassSearchActivity.class.getName());
        super.onStop();
    }
}
