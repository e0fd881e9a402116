package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.course.select.NoticeToBeSendFragment;

/**
 * Hosts the notices waiting to be sent in a single fragment container; the fragment reads the launch extras as
 * its arguments. Every exit reports RESULT_OK, so the notice list refreshes either way.
 */
@NBSInstrumented
public class NoticeToBeSendActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NoticeToBeSendActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        Fragment fragment = new NoticeToBeSendFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }
}
