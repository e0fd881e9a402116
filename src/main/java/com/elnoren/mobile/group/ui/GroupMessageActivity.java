/*
 * Shows a GroupMessageFragment, built from the intent's "args" bundle, in flContainer. Otherwise
 * it only wraps the lifecycle calls in the NBS tracing hooks.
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

import app.base.lifecycle.BaseActivity;
import group.topic.detail.GroupMessageFragment;

@NBSInstrumented
public class GroupMessageActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Tracing starts before super.onCreate and its end mark comes after the fragment
    	// transaction, so the span covers the whole setup.
    	NBSTraceEngine.startTracing(GroupMessageActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Bundle args = getIntent().getBundleExtra("args");
        GroupMessageFragment groupMessageFragment = GroupMessageFragment.newInstance(args);
        // replace removes any fragment already in flContainer. After recreation, the restored
        // fragment is swapped for this fresh one built from the same intent arguments instead of
        // both being attached.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, groupMessageFragment)
        		.commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }
    
	public NBSTraceUnit _nbsTraceUnit;
        @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(GroupMessageActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(GroupMessageActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(GroupMessageActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(GroupMessageActivity.class.getName());
		super.onStop();
	}

}
