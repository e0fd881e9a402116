/*
 * Shows the notice list by hosting a NoticeListFragment in fra_main of the notify-list layout,
 * passing the launching intent's extras through as its arguments. The lifecycle callbacks just
 * call the parent between tracing markers, and onKeyDown passes keys through unchanged, so all
 * list behaviour lives in the fragment.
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
import app.course.select.NoticeListFragment;

@NBSInstrumented
public class NoticeListActivity extends BaseActivity  {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NoticeListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        // Extras may be null; setArguments accepts that and leaves the fragment without arguments.
        Bundle bundle = getIntent().getExtras();
        NoticeListFragment fragment = new NoticeListFragment();
        fragment.setArguments(bundle);
        // Because replace() is used on every onCreate, a recreated activity ends up with a new
        // fragment in fra_main rather than the restored one. The commit is applied asynchronously,
        // after onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NoticeListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        // Resume timing starts before and ends after the parent's onResume, so it also covers the
        // base class's work.
        NBSAppInstrumentation.activityResumeBeginIns(NoticeListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NoticeListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NoticeListActivity.class.getName());
        super.onStop();
    }
}
