/*
 * Shows a shared-log list fragment inside the fra_main container and forwards the launching
 * intent's extras to it as arguments. The lifecycle callbacks follow one pattern: an
 * instrumentation begin call, then the superclass call, then an end call. Tracing is started first
 * in onCreate.
 */
package com.elnoren.mobile.note.ui;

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
import app.core.mobile.note.detail.ShareCommonLogListFragment;

@NBSInstrumented
public class ShareCommonLogListActivity extends BaseActivity {

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ShareCommonLogListActivity.class.getName());
        super.onCreate(savedInstanceState);
        // This layout supplies the fra_main container, so it has to be inflated before the
        // fragment is added.
        setContentView(R.layout.activity_share_commonlog_list);
        Bundle bundle = getIntent().getExtras();
        Fragment fragment = new ShareCommonLogListFragment();
        // The arguments are attached before the transaction, because a fragment rejects
        // setArguments once it has been added and its state saved.
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the commit run even after the activity's state was saved.
        // The cost is that this transaction can be lost if the activity is later restored from
        // that state.
        getSupportFragmentManager().beginTransaction().add(R.id.fra_main, fragment).commitAllowingStateLoss();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ShareCommonLogListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ShareCommonLogListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ShareCommonLogListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ShareCommonLogListActivity.class.getName());
        super.onStop();
    }
}
