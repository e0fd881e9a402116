/*
 * Configures the shared search screen for notices. Results are shown by a NoticeListFragment, and
 * the search bar hint comes from a string resource. Live search with search type 9 is switched on
 * during creation. The search flow itself stays with the SearchActivity superclass.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.search.history.SearchBaseView;
import app.course.select.NoticeListFragment;
import app.list.SearchActivity;

@NBSInstrumented
public class NoticeSearchActivity extends SearchActivity{
    public NBSTraceUnit traceUnit;

    @Override
    public SearchBaseView createResultFragment() {
        // A new fragment instance is returned on each call.
        return new NoticeListFragment();
    }

    @Override
    public String getHintText() {
        return getString(R.string.notice_search_bar_text);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NoticeSearchActivity.class.getName());//记录当前的activity名称
        // Both settings are assigned before super.onCreate, so they already hold these values
        // while the superclass's onCreate runs. Moving them after that call would change what that
        // run sees.
        setLiveSearch(true);
        searchType = 9;
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        // Lifecycle overrides only surround the superclass calls with instrumentation calls keyed
        // by this class name.
        NBSAppInstrumentation.activityRestartBeginIns(NoticeSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NoticeSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NoticeSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NoticeSearchActivity.class.getName());
        super.onStop();
    }

}
