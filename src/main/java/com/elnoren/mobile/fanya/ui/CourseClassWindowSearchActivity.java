/*
 * A search screen over course classes, built on BaseSearchActivity. onCreate sets searchType and
 * turns auto search off before super.onCreate, so the base class sees both values during its
 * setup. The result fragment is built once, from the "classInfos" list in the launching Intent.
 * Each search key is forwarded to that fragment, and the remaining lifecycle overrides only add
 * tracing calls around the base behaviour.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.CommonUtils2;
import app.classtask.CourseClassSearchFragment;
import app.list.BaseSearchActivity;

import java.util.ArrayList;

@NBSInstrumented
public class CourseClassWindowSearchActivity extends BaseSearchActivity {
    public CourseClassSearchFragment resultFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard tied to actionTextAlt before the screen closes.
        CommonUtils2.hideSoftInput(this, actionTextAlt);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CourseClassWindowSearchActivity.class.getName());
        // Must be set before super.onCreate, which runs the base class setup.
        searchType = 31;
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public Fragment createResultFragment() {
        // The extra is read on every call but is used only when no fragment exists yet. Later
        // calls return the cached fragment with its state.
        ArrayList teacherAssignClazzArrayList = getIntent().getParcelableArrayListExtra("classInfos");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("classInfos",teacherAssignClazzArrayList);
        if (resultFragment == null) {
            resultFragment = CourseClassSearchFragment.newInstance(bundle);
        }
        return resultFragment;
    }

    @Override
    public void doSearch(String key) {
        // A key that arrives before the fragment is attached is dropped, not queued.
        if (resultFragment != null&&resultFragment.isAdded()) {
            resultFragment.search(key);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CourseClassWindowSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CourseClassWindowSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CourseClassWindowSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CourseClassWindowSearchActivity.class.getName());
        super.onStop();
    }
}
