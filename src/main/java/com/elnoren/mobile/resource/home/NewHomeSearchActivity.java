/*
 * Home search screen built on the shared search activity with live search turned on. Its onCreate
 * prepares the settings before the base setup: live search, a search type of 2, and a "from" value
 * of 1 added to the launch intent's extras. After the base setup it makes the history fragment
 * user-visible. Results are shown in a new home search fragment.
 */
package com.elnoren.mobile.resource.home;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.list.SearchActivity;
import app.search.history.SearchBaseView;

@NBSInstrumented
public class NewHomeSearchActivity extends SearchActivity {

    public NewHomeSearchFragment searchFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NewHomeSearchActivity.class.getName());
        // Live search and the search type are set before super.onCreate so the base setup reads
        // them.
        setLiveSearch(true);
        searchType = 2;
        final Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        // Merges "from" = 1 into the existing intent extras before super.onCreate, making it
        // visible to any setup that reads the intent.
        getIntent().putExtras(bundle);
        super.onCreate(savedInstanceState);
        // Placed after super.onCreate so the base setup has run before the history fragment is
        // marked visible.
        historyFragment.setUserVisible(true);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public SearchBaseView createResultFragment() {
        // Each call returns a new fragment; no instance is cached here.
        return new NewHomeSearchFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NewHomeSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NewHomeSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NewHomeSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NewHomeSearchActivity.class.getName());
        super.onStop();
    }
}
