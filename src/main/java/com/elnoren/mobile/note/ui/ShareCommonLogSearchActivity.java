/*
 * Sets up the shared search screen for one search type with live searching turned on. It supplies
 * the shared-log list fragment as the view that shows the results. Lifecycle callbacks are wrapped
 * in instrumentation begin and end calls.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.list.SearchActivity;
import app.core.mobile.note.detail.ShareCommonLogListFragment;
import app.search.history.SearchBaseView;

/**
 * 搜索框
 */
@NBSInstrumented
public class ShareCommonLogSearchActivity extends SearchActivity {

	public NBSTraceUnit traceUnit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(ShareCommonLogSearchActivity.class.getName());
		// The search type and the live search flag are both set before super.onCreate. That way
		// they are already in place while the base search activity's onCreate runs.
		searchType = 40;
		setLiveSearch(true);
		super.onCreate(savedInstanceState);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public SearchBaseView createResultFragment() {
		// The base search activity calls this to get its result view. Each call returns a fresh
		// fragment with no arguments attached.
		return new ShareCommonLogListFragment();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(ShareCommonLogSearchActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(ShareCommonLogSearchActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(ShareCommonLogSearchActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(ShareCommonLogSearchActivity.class.getName());
		super.onStop();
	}

}
