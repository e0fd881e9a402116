/*
 * Searches for groups, reusing the search screen from SearchActivity. onCreate sets searchType to
 * 2 before the base class's onCreate runs, then reads the isPublic flag from the intent. Each
 * query passed to onSearch creates a new FindGroupsFragment with the keyword under "kw" and the
 * flag under "isPublic". That fragment is added over fragment_search and pushed on the back stack.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.search.ui.SearchActivity;
import group.topic.detail.FindGroupsFragment;

/**
 * 搜索群组
 */
@NBSInstrumented
public class SearchGroupActivity extends SearchActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Read from the isPublic extra, 0 when the extra is absent, and passed unchanged to each
     * results fragment.
     */
    public int isPublic;
    public NBSTraceUnit traceUnit;

    @Override
    public void onSearch(String query) {
        Fragment containerFragment = new FindGroupsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("kw", query);
        bundle.putInt("isPublic", isPublic);
        containerFragment.setArguments(bundle);
        // Each search adds a new fragment on top of the earlier ones instead of replacing them,
        // and the back-stack entry lets Back return to the previous results.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_search
                , containerFragment).addToBackStack(SearchGroupActivity.class.getName()).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SearchGroupActivity.class.getName());
        // Set before super.onCreate so the value is already in place while the base class runs its
        // own onCreate.
        searchType = 2;
        super.onCreate(savedInstanceState);
        isPublic = getIntent().getIntExtra("isPublic", 0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // These overrides only report lifecycle steps to the instrumentation hooks around the
        // super calls.
        NBSAppInstrumentation.activityRestartBeginIns(SearchGroupActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SearchGroupActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SearchGroupActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SearchGroupActivity.class.getName());
        super.onStop();
    }
}
