/*
 * Runs a search screen whose result pane is a topic detail fragment, and closes it by handing the
 * topic's state back to the caller. onCreate sets search type 19 and writes "from" = 14 into the
 * launching intent's "args" bundle before the superclass reads them. On back, the "topicBody" and
 * "topic" cache entries are cleared. If the fragment exists and agrees to close, the current topic
 * is re-cached and the edit and delete flags are returned as the result. The lifecycle overrides
 * wrap each superclass call in tracing hooks.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.popup2.CacheManager;
import app.list.SearchActivity;
import app.search.history.SearchBaseView;
import group.topic.detail.TopicDetailFragment;

@NBSInstrumented
public class TopicBodySearchActivityNew extends SearchActivity {
    public Bundle argsBundle;
    /**
     * Stays null until the superclass asks createResultFragment for the result pane; onBackPressed
     * uses null to pick the plain back path.
     */
    public TopicDetailFragment topicDetailFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onBackPressed() {
        // Both removals run before the fragment check, so they happen even when prepareToClose
        // keeps the screen open.
        CacheManager.getInstance().remove("topicBody");
        CacheManager.getInstance().remove("topic");
        if (topicDetailFragment != null) {
            // When prepareToClose has just closed an open panel the method returns before finish(),
            // so this back press neither closes the screen nor sets a result.
            if (!topicDetailFragment.prepareToClose()) return;
            Bundle bundleResult = new Bundle();
            // This put comes after the removal above, so when the screen closes the cache holds
            // the fragment's latest topic for the caller to read.
            CacheManager.getInstance().put("topic", topicDetailFragment.getTopic());
            bundleResult.putBoolean("isUpdate", topicDetailFragment.isTopicEdited());
            bundleResult.putBoolean("isDeleteTopicOnSearch", topicDetailFragment.isDeletedFlag());
            Intent intent = new Intent();
            intent.putExtra("args", bundleResult);
            // The caller reads "args": isUpdate comes from isTopicEdited() and
            // isDeleteTopicOnSearch from isDeletedFlag().
            setResult(RESULT_OK, intent);
        } else {
            // With no fragment the superclass handles back, and finish() below still runs.
            super.onBackPressed();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TopicBodySearchActivityNew.class.getName());
        // Both searchType and the "from" extra must be set before super.onCreate, which reads
        // them.
        searchType = 19;
        // The launching intent must carry an "args" bundle, or the putInt below throws.
        Bundle args = getIntent().getBundleExtra("args");
        args.putInt("from", 14);
        getIntent().putExtras(args);
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public SearchBaseView createResultFragment() {
        // The reference is kept so onBackPressed can ask the fragment about closing, edits and
        // deletion.
        topicDetailFragment = new TopicDetailFragment();
        return topicDetailFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The begin and end hooks bracket the superclass call, so the trace covers its work.
        NBSAppInstrumentation.activityRestartBeginIns(TopicBodySearchActivityNew.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TopicBodySearchActivityNew.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TopicBodySearchActivityNew.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TopicBodySearchActivityNew.class.getName());
        super.onStop();
    }
}
