/*
 * Hosts a TopicFolderListFragment, built from the intent extras, in flContainer and routes back
 * presses to it first. The other overrides add lifecycle instrumentation.
 */
package com.elnoren.mobile.group.topic;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.group.recyclebin.TopicFolderListFragment;

@NBSInstrumented
public class TopicFolderListActivity extends BaseActivity {
    /**
     * Assigned in onCreate; the back handler checks it for null before asking it.
     */
    public TopicFolderListFragment folderFragment;
    public NBSTraceUnit traceUnit;

    /**
     * When the fragment returns true it has handled the press itself. Otherwise the activity
     * finishes directly instead of running the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (folderFragment != null && folderFragment.onBackPressed()) {
            return;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TopicFolderListActivity.class.getName());
        super.onCreate(savedInstanceState);
        // This layout must provide the flContainer id that the transaction below targets.
        setContentView(R.layout.activity_topic_list);
        folderFragment = TopicFolderListFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, folderFragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(
                TopicFolderListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(
                TopicFolderListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(
                TopicFolderListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(
                TopicFolderListActivity.class.getName());
        super.onStop();
    }
}
