/*
 * Hosts a GroupInfoFragment inside the common single-fragment layout and passes the intent's
 * "data" bundle extra to it unchanged. A back press goes first to the activity's own handling and
 * is then passed to the fragment. The other lifecycle overrides only wrap their super calls with
 * NBS trace and state-monitor calls.
 */
package com.elnoren.mobile.group.ui;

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
import group.topic.detail.GroupInfoFragment;

@NBSInstrumented
public class NewGroupInfoActivity extends BaseActivity {

    /**
     * Set once in onCreate; onBackPressed reads it to reach the fragment.
     */
    public Fragment contentFragment;


    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NewGroupInfoActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // Built on every onCreate, so the replace on the next line swaps out whatever the
        // container held, including a fragment restored after recreation.
        contentFragment = GroupInfoFragment.newInstance(getIntent().getBundleExtra("data"));
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, contentFragment).commitAllowingStateLoss();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fragment's handler runs after the activity's back handling has already run; when
        // contentFragment is null or not a GroupInfoFragment, this step is skipped.
        if (contentFragment != null && contentFragment instanceof GroupInfoFragment) {
            ((GroupInfoFragment) contentFragment).onBackPressed();
        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NewGroupInfoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NewGroupInfoActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The monitor is notified before super.onStart and the start trace ends after it, so the
        // span includes the base class's start work.
        NBSApplicationStateMonitor.getInstance().activityStarted(NewGroupInfoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Only the monitor is notified on stop; unlike start, no end-of-stop trace call follows
        // super.onStop.
        NBSApplicationStateMonitor.getInstance().activityStopped(NewGroupInfoActivity.class.getName());
        super.onStop();
    }
}
