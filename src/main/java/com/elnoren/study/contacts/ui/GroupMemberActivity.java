/*
 * Hosts a group-member fragment in a plain activity and sends the back key to that fragment first.
 * onCreate inflates a shared fragment-container layout and adds a new fragment whose arguments are
 * the launch intent's extras. It does this only when there is no saved state. onBackPressed walks
 * the support fragment manager's fragments and lets one that can step back take the back press.
 * The activity pops or finishes only when no fragment can step back. The other lifecycle overrides
 * only wrap the superclass calls with NBS timing and state reports.
 */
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

@NBSInstrumented
public class GroupMemberActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The list is null-checked, and each entry is checked for null and for being added, so
        // fragments that are detached or being removed are skipped.
        List<Fragment> fragments = fragmentManager.getFragments();
        // The first added fragment that is a BackHandler and has a previous state takes the back
        // step.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded() && fragment instanceof BackHandler) {
                    BackHandler baseFragment = (BackHandler) fragment;
                    // A BackHandler with no previous state is passed over, and the loop goes on to
                    // the next fragment instead of stopping.
                    if (baseFragment.hasPrevious()) {
                        baseFragment.onBackPressed();
                        return;
                    }
                }
            }
        }
        // Reached only when no fragment stepped back, so the activity's own back handling runs
        // then.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupMemberActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The layout must contain the R.id.ll_parent container, because the fragment transaction
        // below adds into that id.
        setContentView(R.layout.activity_common_for_fragment);
        // The extras go to the fragment unchanged as its arguments, and they are null if the
        // intent carried none.
        Bundle bundle = getIntent().getExtras();
        FragmentManager manager = getSupportFragmentManager();
        // A fragment object is built on every create, but on recreation it is never added and is
        // just dropped.
        GroupMemberFragment fragment = new GroupMemberFragment();
        fragment.setArguments(bundle);
        // The fragment is added only on a fresh create; after recreation the restored one is kept.
        if (savedInstanceState == null) manager.beginTransaction().add(R.id.ll_parent, fragment).commit();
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
