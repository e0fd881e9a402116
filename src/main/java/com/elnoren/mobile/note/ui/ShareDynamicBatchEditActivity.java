/*
 * Hosts a dynamic-note fragment for batch editing and builds it from the intent's extras. Whenever
 * the activity finishes, it returns that fragment's scroll bundle to the caller as a RESULT_OK
 * result. Lifecycle callbacks are wrapped in instrumentation begin and end calls.
 */
package com.elnoren.mobile.note.ui;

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
import note.detail.DynamicNoteFragment;

/**
 * 批量编辑动态
 */
@NBSInstrumented
public class ShareDynamicBatchEditActivity extends BaseActivity {
    /**
     * Assigned in onCreate and read in finish, so finish depends on onCreate having run first.
     */
    public DynamicNoteFragment editFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ShareDynamicBatchEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Bundle bundle = getIntent().getExtras();
        editFragment = new DynamicNoteFragment();
        editFragment.setArguments(bundle);
        // The fragment is placed into flContainer from the common fragment layout set just above,
        // replacing whatever fragment was there.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, editFragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        // If the superclass back handling finishes the activity, it goes through the finish
        // override below, so the scroll result is still set.
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Every call to finish passes through here. The result is set before super.finish, because
        // a result set after finishing would not reach the caller.
        Intent intent = new Intent();
        Bundle bundle = editFragment.buildScrollBundle();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ShareDynamicBatchEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ShareDynamicBatchEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ShareDynamicBatchEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ShareDynamicBatchEditActivity.class.getName());
        super.onStop();
    }
}
