/*
 * Hosts CourseSearchFragment in a single container. It passes on the "args" bundle from the
 * intent, or a new bundle if there is none, with the intent's "mode" added. When the bundle
 * carries no "key" keyword, the soft keyboard is shown on entry; otherwise it is hidden. The
 * lifecycle overrides only wrap the super calls with NBS tracing.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.launch.CourseSearchFragment;
import app.util2.StringUtils3;

@NBSInstrumented
public class MyCourseSearchActivity extends BaseActivity {
    /**
     * Search term from the "key" entry of the args bundle; stays null when no bundle was passed.
     */
    public String keyword;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MyCourseSearchActivity.class.getName());
        // Reading the extras before super.onCreate lets the soft-input mode be set before the
        // window content is created.
        Bundle bundle = getIntent().getBundleExtra("args");
        int mode = getIntent().getIntExtra("mode", 0);
        if (bundle != null) {
            keyword = bundle.getString("key");
        } else {
            // A new bundle keeps the fragment's arguments non-null even without extras.
            bundle = new Bundle();
        }
        // "mode" is always put, defaulting to 0, so the fragment can read it from its arguments.
        bundle.putInt("mode", mode);
        // With no keyword the keyboard opens for typing; with a preset keyword it stays hidden.
        if (StringUtils3.isEmpty(keyword)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // The fragment is added on first creation only; after recreation the restored one is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flContainer, CourseSearchFragment.newInstance(bundle))
                    .commit();
        }
        // Ends the creation trace started at the top of onCreate.
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Plain delegation to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // Same NBS start/resume/restart/stop reporting as the other instrumented activities here.
        NBSApplicationStateMonitor.getInstance().activityStarted(MyCourseSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyCourseSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyCourseSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MyCourseSearchActivity.class.getName());
        super.onStop();
    }
}
