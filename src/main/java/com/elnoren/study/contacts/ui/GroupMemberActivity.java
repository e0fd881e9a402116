package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.contacts.person.GroupMemberFragment;
import app.base.lifecycle.BaseActivity;

import java.util.List;

/**
 * Hosts a single group member fragment and routes back presses to fragments that keep their own
 * back stack.
 */
@NBSInstrumented
public class GroupMemberActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // Each added fragment that is a BackHandler and has a previous state gets its own back
        // step first.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded() && fragment instanceof BackHandler) {
                    BackHandler baseFragment = (BackHandler) fragment;
                    if (baseFragment.hasPrevious()) {
                        baseFragment.onBackPressed();
                    }
                }
            }
        }
        // Always reached, so the activity's own back handling runs even after a fragment stepped
        // back.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupMemberActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_for_fragment);
        Bundle bundle = getIntent().getExtras();
        FragmentManager manager = getSupportFragmentManager();
        GroupMemberFragment fragment = new GroupMemberFragment();
        // The whole intent extras bundle becomes the fragment arguments; a null bundle leaves the
        // fragment without arguments.
        fragment.setArguments(bundle);
        // This runs on every create, including after recreation, so a restored fragment and a new
        // one may both be added to the container.
        manager.beginTransaction().add(R.id.ll_parent, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupMemberActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupMemberActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupMemberActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupMemberActivity.class.getName());
        super.onStop();
    }

}
