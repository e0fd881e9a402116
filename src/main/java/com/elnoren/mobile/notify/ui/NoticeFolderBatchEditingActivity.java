/*
 * Hosts the batch-editing fragment for notice folders. onCreate inflates the notify-list layout,
 * copies the launching intent's extras into a new NoticeFolderBatchEditingFragment and places it
 * in fra_main. The other callbacks only delegate to the parent, wrapped in tracing begin and end
 * calls, so the fragment owns all the screen's behaviour.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.course.select.NoticeFolderBatchEditingFragment;

@NBSInstrumented
public class NoticeFolderBatchEditingActivity extends BaseActivity  {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NoticeFolderBatchEditingActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        // getExtras() returns null when the intent carries no extras; the fragment then simply has
        // no arguments.
        Bundle bundle = getIntent().getExtras();
        NoticeFolderBatchEditingFragment fragment = new NoticeFolderBatchEditingFragment();
        fragment.setArguments(bundle);
        // replace() runs on every creation, including recreation after a configuration change, so
        // a fragment restored into fra_main is swapped for a new one built from the current
        // extras. commit() applies the change asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NoticeFolderBatchEditingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NoticeFolderBatchEditingActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NoticeFolderBatchEditingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported to the state monitor before the parent handles it.
        NBSApplicationStateMonitor.getInstance().activityStopped(NoticeFolderBatchEditingActivity.class.getName());
        super.onStop();
    }
}
