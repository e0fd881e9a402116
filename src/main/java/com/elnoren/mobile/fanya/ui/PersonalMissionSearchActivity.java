/*
 * Search screen for tasks, built on BaseSearchActivity. The base class gets its results pane from
 * createResultFragment and passes the typed key to doSearch. Here the results pane is a
 * PersonalMissionFragment created once from the intent extras plus fixed "from" and "type" values.
 * doSearch forwards each key to it through search(true, key). Auto-search is off, the action text
 * is hidden, and the search history is hidden, so the base class's own trigger is what starts a
 * search.
 */
package com.elnoren.mobile.fanya.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.core.mobile.course.classtask.PersonalMissionFragment;
import app.list.BaseSearchActivity;

/**
 * 任务模块搜索名称的页面
 */
@NBSInstrumented
public class PersonalMissionSearchActivity extends BaseSearchActivity {

    /**
     * Created lazily by createResultFragment and reused afterwards. It stays null until the base
     * class asks for the results pane.
     */
    public PersonalMissionFragment searchFragment7;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PersonalMissionSearchActivity.class.getName());
        // Set before super.onCreate so the flag is already in effect while the base class sets
        // itself up.
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
        StatusBarHelper.of(this).setEnabled(false);
        actionText.setText(getString(R.string.comment_serarch));
        actionText.setTextColor(Color.parseColor(""));
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                triggerSearch(PersonalMissionSearchActivity.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        actionText.setVisibility(View.GONE);
        // searchFragment is the base class's input fragment, separate from searchFragment7, which
        // shows the results.
        searchFragment.setHistoryHidden(true);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void doSearch(String key) {
        // A key that arrives before the results fragment exists or is attached to the activity is
        // dropped; the search does not run later.
        if (searchFragment7 != null && searchFragment7.isAdded()) {
            searchFragment7.search(true, key);
        }
    }

    @Override
    public Fragment createResultFragment() {
        // The fragment is built only once, so repeated calls return the same instance with the
        // same arguments.
        if (searchFragment7 == null) {
            // The intent's own extras bundle is changed in place: "from" is set to 1 and "type" to
            // 13058, overwriting any values the caller passed.
            Bundle bundle = getIntent().getExtras();
            bundle.putInt("from", 1);
            bundle.putInt("type", 13058);
            searchFragment7 = PersonalMissionFragment.newInstance(bundle);
        }
        return searchFragment7;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static helper used by the click listener to reach the base class's performSearch.
     */
    public static void triggerSearch(PersonalMissionSearchActivity activity) {
        activity.performSearch();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PersonalMissionSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PersonalMissionSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PersonalMissionSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PersonalMissionSearchActivity.class.getName());
        super.onStop();
    }


}
