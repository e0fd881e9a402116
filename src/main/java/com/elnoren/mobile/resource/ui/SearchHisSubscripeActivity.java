/*
 * Runs a search screen that shows the inherited default fragment while the query is empty and a
 * subscription search fragment once there is text. onCreate reads the uid and puid from the "args"
 * extras. onSearch passes them into the subscription fragment when it first creates it, so they
 * must be set before the first search. finish returns that fragment's data-change value to the
 * caller as the activity result. The remaining lifecycle overrides only wrap the super calls with
 * tracing hooks.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.StringUtils3;
import app.core.mobile.resource.ui.SubscribeSearchFragment;
import app.search.ui.SearchActivity;

@NBSInstrumented
public class SearchHisSubscripeActivity extends SearchActivity {
public String userId;
public String parentUserId;
public SubscribeSearchFragment searchFragment23;
public String keyword;
public NBSTraceUnit traceUnit;

/**
 * 按关键字搜索订阅内容
 * 
 *@param searchText
 */
@Override
public void onSearch(String searchText) {
	// The fragment is created lazily on the first search and then reused. It captures userId and
	// parentUserId at that moment, so later changes to those fields do not reach it.
	if (searchFragment23 == null) {
		Bundle extras = new Bundle();
		extras.putString("uid", userId);
		extras.putString("puid", parentUserId);
		searchFragment23 = SubscribeSearchFragment.newInstance(extras);
	}
	// Empty text switches back to the inherited default fragment. Any other text shows the
	// subscription fragment, replacing whatever is in R.id.fragment_search.
	if (StringUtils3.isEmpty(searchText)) {
		if (!searchFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().replace(
					R.id.fragment_search, searchFragment).commit();
		}
	} else {
		if (!searchFragment23.isAdded()) {
			// Old results are cleared only when the fragment is being swapped back in, so a
			// fragment that is already showing keeps its list until the new search runs.
			searchFragment23.clearResult();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_search, searchFragment23).commit();
		}
	}
	// These two calls run on every search, including an empty one, on the subscription fragment
	// whether or not it is the one currently shown.
	searchFragment23.search(searchText);
	searchFragment23.refreshList();
}

/**
 * 关闭activity
 */
@Override
public void finish() {
	// A result is set only if a search ever created the fragment. Otherwise the caller gets the
	// platform default, RESULT_CANCELED, with no data.
	if (searchFragment23 != null) {
		Intent result = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("dataChange", searchFragment23.getDataChange());
		result.putExtra("args", b);
		setResult(RESULT_OK, result);
	}
	super.finish();
}

@Override
public void onCreate(Bundle savedInstanceState) {
	NBSTraceEngine.startTracing(SearchHisSubscripeActivity.class.getName());
	// searchType is assigned before super.onCreate so the value is already in place while the
	// inherited creation code runs.
	searchType = 23;
	super.onCreate(savedInstanceState);
	Bundle args = getIntent().getBundleExtra("args");
	// Without an "args" bundle both ids stay null, and null is what the fragment later receives.
	if (args != null) {
		userId = args.getString("uid");
		parentUserId = args.getString("puid");
	}
	NBSAppInstrumentation.activityCreateEndIns();
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	return super.onKeyDown(keyCode, event);
}

@Override
public void onRestart() {
	NBSAppInstrumentation.activityRestartBeginIns(SearchHisSubscripeActivity.class.getName());
	super.onRestart();
	NBSAppInstrumentation.activityRestartEndIns();
}

@Override
public void onResume() {
	NBSAppInstrumentation.activityResumeBeginIns(SearchHisSubscripeActivity.class.getName());
	super.onResume();
	NBSAppInstrumentation.activityResumeEndIns();
}

@Override
public void onStart() {
	NBSApplicationStateMonitor.getInstance().activityStarted(SearchHisSubscripeActivity.class.getName());
	super.onStart();
	NBSAppInstrumentation.activityStartEndIns();
}

@Override
public void onStop() {
	NBSApplicationStateMonitor.getInstance().activityStopped(SearchHisSubscripeActivity.class.getName());
	super.onStop();
}

}
