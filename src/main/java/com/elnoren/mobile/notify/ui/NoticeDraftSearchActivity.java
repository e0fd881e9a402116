/*
 * Search screen for notice drafts, built on the shared search activity. It turns search on, sets
 * search type 9 and hands back a NoticeDraftListFragment as the result view. Each lifecycle
 * callback wraps the parent's work in performance-tracing calls. The base SearchActivity drives
 * the search itself; this class only configures it and supplies the result fragment.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.search.history.SearchBaseView;
import app.course.select.NoticeDraftListFragment;
import app.list.SearchActivity;

@NBSInstrumented
public class NoticeDraftSearchActivity extends SearchActivity {
	public NBSTraceUnit traceUnit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(NoticeDraftSearchActivity.class.getName());
		// Both search settings are assigned before super.onCreate runs, so anything the base class
		// reads during its own creation already sees these values.
		setSearchEnabled(true);
		this.searchType = 9;
		super.onCreate(savedInstanceState);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public SearchBaseView createResultFragment() {
		// A fresh fragment is built on every call; no instance is kept here.
		SearchBaseView baseView = new NoticeDraftListFragment();
		return baseView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Keys pass through unchanged, so key handling is whatever the parent does.
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(NoticeDraftSearchActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(NoticeDraftSearchActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(NoticeDraftSearchActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(NoticeDraftSearchActivity.class.getName());
		super.onStop();
	}
}
