/*
 * Topic search screen. createResultFragment makes a TopicSubListFragment and keeps a reference to
 * it. That reference serves finish, which returns the changed and deleted topics, and
 * getUserIdText, which supplies user ids for the search. onCreate sets the search type and copies
 * the "args" bundle, with "from" added, into the intent extras before the base class is created.
 * isAvailable always returns true.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.attachment.PlaybackStateCheck;
import app.search.history.SearchView;
import app.ui.common.SearchActivity;
import app.util2.StringUtils3;
import group.topic.detail.TopicSubListFragment;

import java.util.List;

/**
 * 讨论组搜索界面
 */
@NBSInstrumented
public class TopicSearchActivity extends SearchActivity implements PlaybackStateCheck {
    /**
     * Child results under this code are relayed to the caller and then close the screen.
     */
    public static final int REQUEST_CODE2 = 0xff23;
    /**
     * Null until the base class asks for the result view through createResultFragment.
     */
    public TopicSubListFragment searchFragment;

    /**
     * When a result fragment exists, every close returns the changed and deleted topic lists to
     * the caller under "args", except the close in onActivityResult, which keeps the child's
     * data.
     */
    @Override
    public void finish() {

        if (searchFragment != null) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("changedTopicList", searchFragment.getChangedTopics());
            bundle.putSerializable("deletedTopicList", searchFragment.getDeletedTopics());
            data.putExtra("args", bundle);
            setResult(Activity.RESULT_OK, data);
        }

        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A matching child result closes the search and is passed on to the caller.
        if (requestCode == REQUEST_CODE2) {
            setResult(Activity.RESULT_OK, data);
            // Calling super.finish, not this class's finish, skips the topic-list result, so the
            // data just set is what the caller receives.
            super.finish();
        }
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracing(TopicSearchActivity.class.getName());
        searchType = 3;
        // Requires an "args" bundle on the launching intent; "from" and searchType are set before
        // super.onCreate so the base class sees them during creation.
        Bundle args = getIntent().getBundleExtra("args");
        args.putInt("from", 1);
        getIntent().putExtras(args);
        super.onCreate(bundle);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public String getUserIdText() {
        StringBuilder usersBuilder = new StringBuilder();
        if (searchFragment != null) {
            List<String> idList = searchFragment.getUserIds();
            if (idList != null) {
                for (String id : idList) {
                    usersBuilder.append(id).append(",");
                }
            }
        }
        String userId = usersBuilder.toString();
        return StringUtils3.isEmpty(userId) ? super.getUserIdText() : userId;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(TopicSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TopicSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TopicSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TopicSearchActivity.class.getName());
        super.onStop();
    }

    @Override
    public SearchView createResultFragment() {
        searchFragment = new TopicSubListFragment();
        return searchFragment;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
