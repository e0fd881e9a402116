/*
 * A search screen that forwards each change of the search text to an OpenCourseFragment, calling
 * search on the one already shown or, if none is shown, creating one with the text and showing it,
 * with 1 as the second argument in both cases. Each lifecycle override wraps the base class call
 * with NBS tracing or state-monitor calls, so the measured span covers the base class work.
 */
package com.elnoren.mobile.opencourse.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.main.feature.opencourse.ui.OpenCourseFragment;
import app.support.ui.base.BaseActivity;

@NBSInstrumented
public class OpenCourseSearchActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public String getTitleText() {
        return "输入检索词";
    }

    @Override
    public void onSearchTextChanged(String content) {
        super.onSearchTextChanged(content);
        // Reusing the shown fragment keeps one result page on screen; a new fragment is only built
        // when the current one is of another type or absent.
        if (currentFragment instanceof OpenCourseFragment) {
            ((OpenCourseFragment) currentFragment).search(content, 1);
        } else {
            OpenCourseFragment fragment = OpenCourseFragment.newInstance(content, 1);
            showFragment(fragment);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Tracing starts before super.onCreate and the end marker follows it, so the base class
        // setup falls inside the traced span.
        NBSTraceEngine.startTracing(OpenCourseSearchActivity.class.getName());
        super.onCreate(bundle);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(OpenCourseSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(OpenCourseSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The monitor hears of the start before the base class runs, and of the stop likewise
        // before super.onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(OpenCourseSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(OpenCourseSearchActivity.class.getName());
        super.onStop();
    }
}
