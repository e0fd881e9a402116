/*
 * Search screen over the members who have not read a group message. Unlike the readers search, the
 * type is fixed at 33 rather than taken from an intent extra. Live search is turned on, and
 * GroupUnreadMembersFragment supplies the result view. Both settings are made before the base
 * onCreate, and the other overrides only wrap the superclass lifecycle calls in tracing calls.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import chat.conversation.ui.GroupUnreadMembersFragment;
import app.search.history.SearchBaseView;
import app.list.SearchActivity;

@NBSInstrumented
public class GroupMsgUnReadersRemindSearchActivity extends SearchActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupMsgUnReadersRemindSearchActivity.class.getName());
        setLiveSearch(true);
        // search among the members who have not read the group message
        searchType = 33;
        // searchType and live search must already be assigned here, because the base onCreate runs
        // with whatever values they hold at this point.
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public SearchBaseView createResultFragment() {
        // Each call builds a new fragment instance and keeps no reference to it here.
        return new GroupUnreadMembersFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A pure pass-through; back and other keys behave exactly as in the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupMsgUnReadersRemindSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupMsgUnReadersRemindSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupMsgUnReadersRemindSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupMsgUnReadersRemindSearchActivity.class.getName());
        super.onStop();
    }
}
