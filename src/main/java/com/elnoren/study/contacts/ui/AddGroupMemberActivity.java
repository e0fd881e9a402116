/*
 * Hosts a ContactPersonFragment in a shared container layout and gives it this activity's intent
 * extras plus two flags that turn on the department list and the search header. The status bar is
 * made transparent before the layout is set. The back key and the lifecycle methods only call
 * through to the superclass, wrapped in performance-agent tracing hooks.
 */
package com.elnoren.study.contacts.ui;

import android.graphics.Color;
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

import app.contacts.person.ContactPersonFragment;
import app.base.lifecycle.BaseActivity;
import app.main.base.statusbar.StatusBarUtil;

@NBSInstrumented
public class AddGroupMemberActivity extends BaseActivity {

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends once the fragment transaction has been
        // issued.
        NBSTraceEngine.startTracing(AddGroupMemberActivity.class.getName());
        super.onCreate(savedInstanceState);
        //增加沉浸式状态栏
        StatusBarUtil.setStatusBarColor(getWindow(), Color.TRANSPARENT, true);
        setContentView(R.layout.activity_common_for_fragment);

        FragmentManager fm = getSupportFragmentManager();
        // A fragment is built on every create, but on recreation this new instance is left unused.
        Fragment fragment = new ContactPersonFragment();
        // The starting intent must carry extras, because putBoolean is called on the result
        // directly; the fragment receives the caller's keys plus the two flags below.
        Bundle args = getIntent().getExtras();
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        fragment.setArguments(args);
        // The fragment is added only on a fresh start. A recreated activity keeps the restored
        // copy.
        if (savedInstanceState == null) fm.beginTransaction().add(R.id.ll_parent, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This override and the next three wrap the superclass call in performance-agent hooks and add
     * no behaviour of their own.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AddGroupMemberActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AddGroupMemberActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AddGroupMemberActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AddGroupMemberActivity.class.getName());
        super.onStop();
    }
}
