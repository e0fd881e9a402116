/*
 * Search screen for group resources, with GroupResourceFragment as the result view. onCreate sets
 * the search type and adds a "from" value to the intent's extras before the base SearchActivity is
 * created. Any child result that comes back under REQUEST_CODE is passed to this activity's caller
 * as RESULT_OK, and the search then closes.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.list.SearchActivity;
import app.search.history.SearchBaseView;
import group.topic.detail.GroupResourceFragment;

@NBSInstrumented
public class TopicResouceSearchActivity extends SearchActivity {
    /**
     * The request code whose result is relayed; results under any other code go only to the base
     * class.
     */
    public static final int REQUEST_CODE = 0xff23;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; only a matching code then closes this screen.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // The child's intent is forwarded as it is, including when it is null, and RESULT_OK
            // is set whatever resultCode was.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracing(TopicResouceSearchActivity.class.getName());
        searchType = 3;
        // The launching intent has to carry an "args" bundle, because putInt is called on it
        // directly.
        Bundle args = getIntent().getBundleExtra("args");
        args.putInt("from", 1);
        // putExtras copies the entries of args, now including "from", into the intent's top-level
        // extras next to the "args" bundle itself. Both values are set before super.onCreate, so
        // the base class sees them during creation.
        getIntent().putExtras(args);
        super.onCreate(bundle);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(TopicResouceSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TopicResouceSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TopicResouceSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TopicResouceSearchActivity.class.getName());
        super.onStop();
    }

    @Override
    public SearchBaseView createResultFragment() {
        return new GroupResourceFragment();
    }
}
