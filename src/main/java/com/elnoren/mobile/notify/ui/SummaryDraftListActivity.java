/*
 * Shows a SummaryDraftListFragment inside the activity_notify_list layout and reports RESULT_OK to
 * the caller whenever it closes. The extras of the launching intent are handed to the fragment
 * unchanged as its arguments, so whatever the caller puts in the intent is what the fragment
 * reads. Each lifecycle callback wraps the base class call in NBS instrumentation calls. onCreate
 * starts tracing before super and ends it only after the fragment transaction is committed, so
 * fragment setup is inside the timed span.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.course.select.SummaryDraftListFragment;

@NBSInstrumented
public class SummaryDraftListActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    public void finish() {
        // The result is set here rather than at each exit point, so the caller gets RESULT_OK both
        // when the user backs out and when code calls finish().
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SummaryDraftListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        Fragment fragment = new SummaryDraftListFragment();
        // getExtras() can return null, in which case the fragment simply gets no arguments.
        fragment.setArguments(getIntent().getExtras());
        // onCreate does not check savedInstanceState, so after re-creation any fragment restored
        // into fra_main is swapped for a fresh one built from the intent extras.
        getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SummaryDraftListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SummaryDraftListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SummaryDraftListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SummaryDraftListActivity.class.getName());
        super.onStop();
    }
}
