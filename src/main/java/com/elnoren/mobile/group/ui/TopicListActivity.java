/*
 * Hosts a TopicSubListFragment built from the launching intent's extras and uses the fragment's
 * state to decide what Back does. With no previous state, Back just finishes. With a loaded
 * fragment, it clears the topic cache and starts MainTabActivity instead of finishing. In every
 * other case it finishes. The lifecycle overrides only add instrumentation calls around the
 * superclass ones.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.attachment.convert.TopicCacheManager;
import app.base.lifecycle.BaseActivity;
import group.topic.detail.TopicSubListFragment;

@NBSInstrumented
public class TopicListActivity extends BaseActivity {
    public TopicSubListFragment fragment;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // Back simply finishes the activity while the fragment reports no previous state.
            if (!fragment.hasPrevious()) {
                finish();
                return;
            }
            // CLEAR_TOP with SINGLE_TOP reuses a running MainTabActivity, delivers the intent to
            // it and removes the activities above it, this one included; this branch does not call
            // finish itself.
            if (fragment.isLoaded()) {
                TopicCacheManager.getInstance().clear();
                Intent intent = new Intent(this, MainTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //设置启动模式
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return;
            }
        }
        // Reached when there is no fragment, or when the fragment has previous state but is not
        // loaded.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TopicListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        // replace swaps out whatever the container holds, including a fragment restored after
        // recreation, so the field always refers to the fragment built here.
        fragment = TopicSubListFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(TopicListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TopicListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TopicListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TopicListActivity.class.getName());
        super.onStop();
    }
}
