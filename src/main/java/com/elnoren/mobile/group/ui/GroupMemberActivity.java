/*
 * Shows one GroupMemberFragment full-screen and hands it the intent's "args" bundle. Back presses
 * go to the fragment before the default back handling runs. After recreation, the fragment that
 * the FragmentManager restored into fl_container is reused, so a second copy is not added. The
 * other lifecycle overrides only wrap the superclass calls in the NBS tracing hooks.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity2;
import group.topic.detail.GroupMemberFragment;

@NBSInstrumented
public class GroupMemberActivity extends BaseActivity2 {

    public GroupMemberFragment memberFragment;

    @Override
    public void onBackPressed() {
        // memberFragment is set in onCreate, so it is non-null here. The fragment sees the event
        // first, and the default handling still runs whatever the fragment did.
        memberFragment.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	NBSTraceEngine.startTracing(GroupMemberActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        Bundle args = getIntent().getBundleExtra("args");
        // On recreation the container already holds the restored fragment; looking it up here
        // stops a duplicate from being added over it.
        if (savedInstanceState != null) {
            memberFragment = (GroupMemberFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
        if (memberFragment == null) {
            memberFragment = new GroupMemberFragment();
            memberFragment.setArguments(args);
            // commitAllowingStateLoss does not throw if the state has already been saved.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, memberFragment)
                    .commitAllowingStateLoss();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }
    
	public NBSTraceUnit _nbsTraceUnit;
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
