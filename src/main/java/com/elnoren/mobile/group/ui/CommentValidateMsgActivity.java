package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import group.topic.detail.CommentValidateMsgFragment;

/**
 * Hosts CommentValidateMsgFragment (group join requests and validation messages). The "args"
 * bundle extra, which may be absent, becomes the fragment's arguments.
 */
@NBSInstrumented
public class CommentValidateMsgActivity extends BaseActivity {
    public NBSTraceUnit _nbsTraceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CommentValidateMsgActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Bundle args = getIntent().getBundleExtra("args");
        if (args == null) {
            args = new Bundle();
        }
        CommentValidateMsgFragment fragment = CommentValidateMsgFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, fragment)
                .commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CommentValidateMsgActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CommentValidateMsgActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CommentValidateMsgActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CommentValidateMsgActivity.class.getName());
        super.onStop();
    }
}
