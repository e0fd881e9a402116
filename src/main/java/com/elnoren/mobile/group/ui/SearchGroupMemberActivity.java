/*
 * Searches the members of one group and reports the changes made there back to the caller.
 * onCreate sets searchType to 12 and reads the group and intent_from from the "args" bundle. Each
 * onSearch builds a new GroupMemberFragment from those values and the query. It hands the new
 * fragment the deleted and admin-changed member collections of the previous one and adds it on the
 * back stack. finish returns these collections with RESULT_OK when intentFrom is 44030 and at
 * least one search has run.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.search.ui.SearchActivity;
import group.topic.detail.GroupMemberFragment;

/**
 * 群组成员搜索
 */
@NBSInstrumented
public class SearchGroupMemberActivity extends SearchActivity {

    /**
     * group stays null and intentFrom stays 0 when the intent carries no "args" bundle.
     */
    public Group group;
    public GroupMemberFragment memberFragment;

    public int intentFrom;

    public NBSTraceUnit traceUnit;

    @Override
    public void onSearch(String query) {
        Bundle bundle = new Bundle();
        bundle.putInt("intent_from", intentFrom);
        bundle.putString("searchContent", query);
        bundle.putParcelable("groupInfo", group);
        // Keeps the previous fragment before memberFragment is overwritten, so its collections can
        // still be read.
        GroupMemberFragment lastFragment = memberFragment;
        memberFragment = GroupMemberFragment.newInstance(bundle);
        // The new results keep the members removed or changed in the earlier searches.
        if (lastFragment != null) {
            // Plain field assignment shares the same collection objects, so a change made in the
            // new fragment also shows in the older ones.
            memberFragment.deletedMembers = lastFragment.deletedMembers;
            memberFragment.adminChangedMembers = lastFragment.adminChangedMembers;
        }
        // commitAllowingStateLoss lets the transaction go ahead even after the activity state has
        // been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_search
                , memberFragment).addToBackStack(SearchGroupMemberActivity.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        // If no search ran, or the screen came from another source, no result is set here and the
        // caller gets the default result with no data.
        if (memberFragment != null) {
            if (intentFrom == 44030) {
                Intent intent = new Intent();
                intent.putExtra("request_result_code", intentFrom);
                Bundle bundle = new Bundle();
                // The latest fragment holds the changes of every search run on this screen.
                bundle.putSerializable("delMembers", memberFragment.deletedMembers);
                bundle.putSerializable("setAdminMembers", memberFragment.adminChangedMembers);
                intent.putExtra("args", bundle);
                setResult(RESULT_OK, intent);
            }
        }
        // setResult runs before super.finish so that the result goes back with this finish.
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SearchGroupMemberActivity.class.getName());
        // Set before super.onCreate so the base class sees the member-search type during its own
        // setup.
        searchType = 12;
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            group = bundle.getParcelable("groupInfo");
            intentFrom = bundle.getInt("intent_from");
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SearchGroupMemberActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SearchGroupMemberActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SearchGroupMemberActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SearchGroupMemberActivity.class.getName());
        super.onStop();
    }
}
