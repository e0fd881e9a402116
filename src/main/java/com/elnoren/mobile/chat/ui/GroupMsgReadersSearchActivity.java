/*
 * Search screen for the audience of a group message. Before the base search activity's onCreate
 * runs, it turns on live search and picks the search type from the boolean "read" extra, which
 * counts as false when absent. It then supplies GroupMsgReadersFragment as the view that shows
 * results. The remaining overrides either pass straight through or wrap the superclass lifecycle
 * calls in tracing hooks.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import chat.conversation.ui.GroupMsgReadersFragment;
import app.search.history.SearchBaseView;
import app.list.SearchActivity;

@NBSInstrumented
public class GroupMsgReadersSearchActivity extends SearchActivity {
    /**
     * Tracing handle declared for the instrumentation; nothing in this class reads or assigns it.
     */
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupMsgReadersSearchActivity.class.getName());
        setLiveSearch(true);
        // A missing extra falls to the non-readers search, so a launch without it lists unread
        // members.
        boolean isRead = getIntent().getBooleanExtra("read", false);
        // 32 searches the readers of a group message, 33 the members who have not read it
        if (isRead) {
            searchType = 32;
        } else {
            searchType = 33;
        }
        // Live search and searchType are both set before the base onCreate, so they are already in
        // place when it runs.
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public SearchBaseView createResultFragment() {
        return new GroupMsgReadersFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Adds no behaviour of its own; all key handling stays with the base search activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupMsgReadersSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupMsgReadersSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupMsgReadersSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupMsgReadersSearchActivity.class.getName());
        super.onStop();
    }
}
