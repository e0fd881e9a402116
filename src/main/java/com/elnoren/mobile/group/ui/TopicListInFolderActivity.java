/*
 * Hosts a TopicSubListFragment built from the launching intent's extras and sends Back presses to
 * it. onCreate puts the fragment into the flContainer view of activity_topic_list. The lifecycle
 * overrides wrap each super call in the NBS agent's start and end calls, so the agent can time
 * each stage.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import group.topic.detail.TopicSubListFragment;

/**
 * 文件夹下面的话题列表
 */

@NBSInstrumented
public class TopicListInFolderActivity extends BaseActivity {
    /**
     * Null until onCreate has built the fragment; onBackPressed uses that null to choose its path.
     */
    public TopicSubListFragment listFragment;

    /**
     * Once the fragment exists, Back is left entirely to the fragment and the activity does not
     * finish itself here; finish() runs only if onCreate has not set the field.
     */
    @Override
    public void onBackPressed() {
        if (listFragment != null) {
            listFragment.onBackPressed();
        } else {
            finish();
        }
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and activityCreateEndIns closes it, so the measured
        // span covers the whole of creation.
        NBSTraceEngine.startTracing(TopicListInFolderActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        // The intent's extras are passed unchanged as the fragment's arguments.
        listFragment = TopicSubListFragment.newInstance(getIntent().getExtras());
        // replace removes any fragment already in flContainer, such as one the fragment manager
        // restored after recreation, so only the new instance stays attached.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, listFragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(TopicListInFolderActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TopicListInFolderActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TopicListInFolderActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TopicListInFolderActivity.class.getName());
        super.onStop();
    }
}
