/*
 * Search screen for a notice's other readers. It switches searching on, sets search type 4 and
 * supplies a NoticeOtherReadersFragment for results, while the parent SearchActivity runs the
 * search itself. The lifecycle callbacks call the parent between tracing calls, and onKeyDown
 * passes keys through unchanged.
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
import app.course.select.NoticeOtherReadersFragment;
import app.list.SearchActivity;

@NBSInstrumented
public class NoticeOtherReadersSearchActivity extends SearchActivity {
	public NBSTraceUnit traceUnit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(NoticeOtherReadersSearchActivity.class.getName());
		super.onCreate(savedInstanceState);
		// Both search settings are assigned only after super.onCreate returns, so the parent's own
		// creation runs before they take their values here.
		setSearchEnabled(true);
		this.searchType = 4;
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public SearchBaseView createResultFragment() {
		// Each call builds a new result fragment; nothing is kept.
		SearchBaseView baseView = new NoticeOtherReadersFragment();
		return baseView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(NoticeOtherReadersSearchActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(NoticeOtherReadersSearchActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(NoticeOtherReadersSearchActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		// The stop is reported to the state monitor before the parent's onStop runs.
		NBSApplicationStateMonitor.getInstance().activityStopped(NoticeOtherReadersSearchActivity.class.getName());
		super.onStop();
	}
}
