/*
 * Search screen built on the base search activity: each keyword the base reports is turned into a
 * new CataCategory fragment, created with from=1 and the keyword as searchContent. The activity
 * ends when a screen it started under REQUEST_CODE_SEARCH returns RESULT_OK, and it passes that
 * result on to its own caller.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicSearchBaseActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.mobile.attachment.convert.CataCategory;

@NBSInstrumented
public class ReplyMeSearcherActivity extends TopicSearchBaseActivity {
    /**
     * Request code for screens started from the results. A RESULT_OK returned under this code is
     * passed back to this activity's caller, and the activity closes.
     */
    public static final int REQUEST_CODE_SEARCH = 65317;

    /**
     * Holds the most recent result fragment; earlier ones remain on the back stack.
     */
    public CataCategory resultFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onKeywordChanged(String keyword) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        bundle.putString("searchContent", keyword);
        resultFragment = CataCategory.newInstance(bundle);
        // add with addToBackStack stacks one result fragment per keyword, so back pops them in
        // reverse order. For example, after searching "a" and then "b", one back press removes the
        // "b" fragment and leaves the "a" one. commitAllowingStateLoss avoids an exception when a
        // keyword arrives after state is saved, but the transaction may then not be restored.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_search, resultFragment)
                .addToBackStack(ReplyMeSearcherActivity.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code gets only the base handling.
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ReplyMeSearcherActivity.class.getName());
        // Set before super.onCreate so the value is already in place for everything the base
        // onCreate does.
        searchType = 15;
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Begin and end instrumentation hooks surround each base lifecycle call, keyed by this
        // class name.
        NBSAppInstrumentation.activityRestartBeginIns(ReplyMeSearcherActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ReplyMeSearcherActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the state monitor before the super call.
        NBSApplicationStateMonitor.getInstance().activityStarted(ReplyMeSearcherActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ReplyMeSearcherActivity.class.getName());
        super.onStop();
    }
}
