/*
 * Hosts MyTopicListFragment, passing it the launching intent's args bundle. On Back it returns the
 * fragment's changed and deleted topic lists to the caller.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import group.topic.detail.MyTopicListFragment;

/**
 * 我的话题列表
 */
@NBSInstrumented
public class MyTopicListActivity extends BaseActivity {
    public MyTopicListFragment topicFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onBackPressed() {
        // With a fragment present, Back always reports RESULT_OK with both lists packed in an args
        // bundle. finish() runs either way, and without a fragment no result is set, so the caller
        // gets RESULT_CANCELED.
        if (topicFragment != null) {
            Intent data = new Intent();
            Bundle args = new Bundle();
            args.putSerializable("changedTopicList", topicFragment.getUpdatedTopics());
            args.putSerializable("deletedTopicList", topicFragment.getDeletedTopics());
            data.putExtra("args", args);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MyTopicListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // getBundleExtra returns null when the extra is missing, and that null goes straight to
        // newInstance.
        topicFragment = MyTopicListFragment.newInstance(getIntent().getBundleExtra("args"));
        // replace removes any fragment already in flContainer, so the one shown is the one
        // topicFragment holds.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, topicFragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only wrap the super call in the tracing agent's hooks.
     */
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MyTopicListActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyTopicListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyTopicListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MyTopicListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

}
