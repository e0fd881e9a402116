/*
 * Hosts a topic folder list fragment, built from the launching intent's extras, in the layout's
 * container. Back presses go to that fragment first, and the activity closes only when the
 * fragment does not consume them. The other overrides wrap the base lifecycle calls in the
 * monitoring agent's start, resume, restart and stop hooks.
 */
package com.elnoren.mobile.group.forward;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import group.forward.ui.TopicFolderListFragment;

@NBSInstrumented
public class FowordTopicFolderListActivity extends BaseActivity
{
	public NBSTraceUnit _nbs_trace;


	
	/**
	 * Created in onCreate and kept so onBackPressed can offer each press to it.
	 */
	public TopicFolderListFragment folderFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(FowordTopicFolderListActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_list);
		folderFragment = TopicFolderListFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, folderFragment).commit();

		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	@Override
	public void onBackPressed() {
        // When the fragment handles the press the activity stays open; otherwise finish() closes
        // it without the base back handling.
        if (folderFragment != null && folderFragment.onBackPressed()) {
            return;
        }
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(FowordTopicFolderListActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(FowordTopicFolderListActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(FowordTopicFolderListActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(FowordTopicFolderListActivity.class.getName());
		super.onStop();
	}
}
