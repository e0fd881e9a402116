/*
 * Runs a member search on top of the search-screen base class. Each keyword change stacks a new
 * GroupProfileFragment built from the group, from and fromType that onCreate read from the
 * intent's "args" bundle. Every fragment goes into fragment_search with its own back-stack entry,
 * so back steps through earlier results. On finish, the newest fragment's loading flag and group
 * go back to the caller under "data".
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicSearchBaseActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import group.topic.detail.GroupProfileFragment;

@NBSInstrumented
public class GroupMemberSearchActivity extends TopicSearchBaseActivity {

	public Group group;
	public int from;
	public int fromType;

	public GroupProfileFragment searchFragment;

	@Override
	public void onKeywordChanged(String keyword) {
		Bundle args = new Bundle();
		args.putInt("from", from);
		args.putInt("fromType", fromType);
		args.putString("searchContent", keyword);
		args.putParcelable("group", this.group);
		GroupProfileFragment lastFragment = searchFragment;
		// A fresh fragment is made for each keyword instead of updating the old one, which stays
		// underneath on the back stack.
		searchFragment = GroupProfileFragment.newInstance(args);
		// The new results keep the members removed in the earlier searches.
		if (lastFragment != null) {
			searchFragment.deletedMembers = lastFragment.deletedMembers;
		}
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_search, searchFragment)
				.addToBackStack(GroupMemberSearchActivity.class.getName())
				.commitAllowingStateLoss();
	}

	@Override
	public void finish() {
		// If no search has run yet, no result is set, so the caller gets the default canceled
		// result with no data.
		if (searchFragment != null) {
			Intent intent = new Intent();
			Bundle data = new Bundle();
			data.putBoolean("dataChanged", searchFragment.isLoading());
			data.putParcelable("group", searchFragment.getGroup());
			intent.putExtra("data", data);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	NBSTraceEngine.startTracing(GroupMemberSearchActivity.class.getName());
		// Set before super.onCreate so the value is already in place when the base class's
		// onCreate runs.
		searchType = 12;
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra("args");
		if (bundle != null) {
			group = bundle.getParcelable("group");
			// Missing keys fall back to from 1 and fromType 0. With no "args" bundle at all, group
			// stays null and from keeps the int default 0, so the two cases differ.
			from = bundle.getInt("from", 1);
			fromType = bundle.getInt("fromType", 0);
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
		NBSAppInstrumentation.activityRestartBeginIns(GroupMemberSearchActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(GroupMemberSearchActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(GroupMemberSearchActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(GroupMemberSearchActivity.class.getName());
		super.onStop();
	}

}
