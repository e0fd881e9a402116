/*
 * Runs a topic search limited to one user's account and sends the user's edits back to the caller.
 * onCreate reads the account from the "args" bundle extra. Each onSearch builds a
 * MyTopicListFragment from the query and that account and stacks it over the search container. On
 * finish, the newest fragment's updated and deleted topic lists go back as the result. A result
 * arriving under REQUEST_CODE is forwarded unchanged instead.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.study.account.model.Account;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.search.ui.SearchActivity;
import group.topic.detail.MyTopicListFragment;

/**
 * 我发布的所有话题搜索
 */
@NBSInstrumented
public class MyTopicSearchActivity extends SearchActivity {
    public static final int REQUEST_CODE = 65315;

    /**
     * Null when the intent carries no "args" bundle; it is then put into the fragment's bundle as
     * null.
     */
    public Account userAccount;

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onSearch(String content) {
        // Every search makes a new fragment. The add call plus addToBackStack keeps earlier result
        // pages underneath, so back returns to the previous page, and resultFragment always holds
        // the newest one.
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        bundle.putString("searchContent", content);
        bundle.putParcelable("userInfo", userAccount);
        resultFragment = MyTopicListFragment.newInstance(bundle);
        // commitAllowingStateLoss commits even after the activity state was saved, at the cost of
        // the transaction possibly being lost when that state is restored.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_search, resultFragment)
                .addToBackStack(MyTopicSearchActivity.class.getName())
                .commitAllowingStateLoss();
    }

    /**
     * Null until the first onSearch; finish checks this to decide whether to set a result at all.
     */
    public MyTopicListFragment resultFragment;

    @Override
    public void finish() {
        // If no search ran, nothing is set here and the caller receives whatever result was set
        // earlier, which by default is RESULT_CANCELED.
        if (resultFragment != null) {
            Intent intent = new Intent();
            Bundle args = new Bundle();
            args.putSerializable("changedTopicList", resultFragment.getUpdatedTopics());
            args.putSerializable("deletedTopicList", resultFragment.getDeletedTopics());
            intent.putExtra("args", args);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // Calling super.finish skips this class's own finish, so the forwarded data is not
            // overwritten by the topic lists.
            setResult(Activity.RESULT_OK, data);
            super.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MyTopicSearchActivity.class.getName());
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        searchType = 3;
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            userAccount = args.getParcelable("userInfo");
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyTopicSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyTopicSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told before super.onStart and the start trace closes after it, so
        // the traced span covers the base class's work.
        NBSApplicationStateMonitor.getInstance().activityStarted(MyTopicSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MyTopicSearchActivity.class.getName());
        super.onStop();
    }
}
