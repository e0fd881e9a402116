/*
 * Shows a single CataCategory fragment, built from the Bundle that the launching Intent carries
 * under "args". In onCreate the fragment replaces whatever is in flContainer, and this change is
 * not added to the back stack. The remaining overrides only wrap the base lifecycle calls with
 * instrumentation hooks.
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

import app.mobile.attachment.convert.CataCategory;
import app.base.lifecycle.BaseActivity;

@NBSInstrumented
public class ReplyMeListActivity extends BaseActivity {
     public CataCategory fragment;
     public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ReplyMeListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        // If the Intent has no "args" extra, getBundleExtra gives null, and that null is passed on
        // as it is.
        Bundle bundle = getIntent().getBundleExtra("args");
        fragment = CataCategory.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        // Closes straight away without calling super, so a back press always ends the activity.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Begin and end hooks surround each base lifecycle call, keyed by this class name.
        NBSAppInstrumentation.activityRestartBeginIns(ReplyMeListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ReplyMeListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the state monitor before the super call.
        NBSApplicationStateMonitor.getInstance().activityStarted(ReplyMeListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ReplyMeListActivity.class.getName());
        super.onStop();
    }
}
