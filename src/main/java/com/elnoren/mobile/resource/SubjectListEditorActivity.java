/*
 * Activity that hosts one SubjectEditHubFragment in a container layout, passing its launch extras
 * to the fragment as arguments. The swipe-back decision and back presses are handed to that
 * fragment first. The lifecycle overrides only add performance-agent hooks around the superclass
 * calls.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.helper.BackPressListener;
import app.subject.edit.SubjectEditHubFragment;

@NBSInstrumented
public class SubjectListEditorActivity extends BaseActivity implements BackPressListener {
    public SubjectEditHubFragment editorFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public boolean interceptsSwipeBack() {
        // Swipe-back is blocked while the fragment reports a previous step. This relies on
        // onCreate having set editorFragment.
        return editorFragment.hasPrevious();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SubjectListEditorActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // After a recreation the restored fragment is reused; a new one is added only when none
        // exists yet.
        if (savedInstanceState != null) {
            editorFragment = (SubjectEditHubFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fl_container);
        }
        if (editorFragment == null) {
            editorFragment = new SubjectEditHubFragment();
            // The launch extras are passed unchanged as the fragment's arguments and may be null.
            Bundle args = getIntent().getExtras();
            editorFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, editorFragment)
                    .commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        // The fragment handles the press first. A true return means it consumed the press, so the
        // activity stays open.
        if (editorFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRestart() {
        // Performance-agent hooks wrap each lifecycle call; no other behavior is added.
        NBSAppInstrumentation.activityRestartBeginIns(SubjectListEditorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SubjectListEditorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SubjectListEditorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SubjectListEditorActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates to the superclass.
        return super.onKeyDown(keyCode, event);
    }
}
