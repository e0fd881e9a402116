/*
 * Hosts a GroupProfileFragment built from the "args" bundle extra, and on back press returns that
 * fragment's state to the caller before finishing. The result is RESULT_OK with a "data" bundle
 * holding "dataChanged" and "group". The lifecycle overrides wrap their super calls in tracing
 * calls.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import group.topic.detail.GroupProfileFragment;

@NBSInstrumented
public class GroupInfoActivity extends BaseActivity {
    /**
     * Created in onCreate; onBackPressed reads its state to build the result.
     */
    public GroupProfileFragment infoFragment;
    public NBSTraceUnit nbsTraceUnit;

    @Override
    public void onBackPressed() {
        if (infoFragment != null) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            // The flag sent back as dataChanged is whatever infoFragment.isLoading() returns at
            // this moment.
            bundle.putBoolean("dataChanged", infoFragment.isLoading());
            bundle.putParcelable("group", infoFragment.getGroup());
            data.putExtra("data", bundle);
            setResult(RESULT_OK, data);
        }
        // finish runs in both cases, so super.onBackPressed is never called; without a fragment no
        // result is set, and the caller gets the default canceled result.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupInfoActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("args");
        infoFragment = GroupProfileFragment.newInstance(args);
        // Replaces whatever is in flContainer with the new fragment each time onCreate runs;
        // commit, unlike commitAllowingStateLoss, throws if called after the state is saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, infoFragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupInfoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupInfoActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupInfoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupInfoActivity.class.getName());
        super.onStop();
    }

}
