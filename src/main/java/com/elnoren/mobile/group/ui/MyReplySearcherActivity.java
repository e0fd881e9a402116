/*
 * Search screen for the user's replies. SearchActivity supplies the search UI with searchType set
 * to 18, and each search adds a new ReplySearchFragment for the keyword.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.attachment.convert.ReplySearchFragment;
import app.search.ui.SearchActivity;

/**
 * 我的回复的搜索 Activity
 */
@NBSInstrumented
public class MyReplySearcherActivity extends SearchActivity {
    /**
     * Only results that arrive with this request code are forwarded in onActivityResult.
     */
    public static final int REQUEST_REPLY = 65317;

    public ReplySearchFragment searchFragment;
    public NBSTraceUnit traceUnit;

    /**
     * Each search adds a new fragment over the earlier ones instead of replacing them, with a
     * back-stack entry, so Back steps to the earlier results. searchFragment keeps only the
     * latest. commitAllowingStateLoss lets the commit run after state is saved, though the
     * transaction may then be lost on restore.
     */
    @Override
    public void onSearch(String keyword) {
        Bundle bundle = new Bundle();
        // from and searchContent are the fragment's inputs; the value 1 is passed as given.
        bundle.putInt("from", 1);
        bundle.putString("searchContent", keyword);
        searchFragment = ReplySearchFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_search, searchFragment)
                .addToBackStack(MyReplySearcherActivity.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so the base class still handles every result.
        super.onActivityResult(requestCode, resultCode, data);
        // A successful reply result is passed straight up to the caller as RESULT_OK, and search closes.
        if (requestCode == REQUEST_REPLY && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MyReplySearcherActivity.class.getName());
        // Set before super.onCreate, so it is already 18 when the base class's onCreate runs.
        searchType = 18;
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only wrap the super call in the tracing agent's hooks.
     */
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MyReplySearcherActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyReplySearcherActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyReplySearcherActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MyReplySearcherActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

}
