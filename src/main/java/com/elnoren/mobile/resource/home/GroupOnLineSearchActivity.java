/*
 * Search screen for groups that reuses the shared search activity, tuned by intent extras and
 * driven by a single cached result fragment. Fields must be set before the base setup runs, so
 * onCreate assigns the search type first, then adjusts the toolbar, search bar and action text
 * that the base class provides. Typed keywords reach the fragment through doSearch, which filters
 * its suggestions while the fragment is still attached. The lifecycle overrides only wrap the base
 * calls with tracing hooks.
 */
package com.elnoren.mobile.resource.home;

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
import app.list.BaseSearchActivity;
import app.core.main.launch.search.GroupSearchFragment;

@NBSInstrumented
public class GroupOnLineSearchActivity extends BaseSearchActivity {

    /**
     * Created lazily by createResultFragment and reused afterwards, so doSearch and the result
     * view always refer to the same fragment instance.
     */
    public GroupSearchFragment searchFragment;
    public NBSTraceUnit traceUnit;

    /**
     * Static entry point used by the action text's click listener to start a search on the given
     * activity.
     */
    public static void onSearchButtonClick(GroupOnLineSearchActivity activity) {
        activity.performSearch();
    }

    @Override
    public void doSearch(String keyword) {
        // Keywords are dropped while no fragment exists yet or while it is detached or finishing,
        // so no filtering runs on a fragment without a live view.
        if (searchFragment != null && !searchFragment.isDetachedOrFinishing()) {
            searchFragment.filterSuggestions(keyword);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupOnLineSearchActivity.class.getName());
        // Assigned before super.onCreate so the base setup already sees search type 2 when it
        // builds its views.
        searchType = 2;
        super.onCreate(savedInstanceState);
        StatusBarHelper.from(this).setTranslucent(false);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both extras default to 0 when absent. A showToolBar of 1 shows the toolbar and any
            // other value hides it.
            int showToolBar = bundle.getInt("showToolBar", 0);
            int showSearchView = bundle.getInt("showSearchView", 0);
            if (showToolBar == 1) {
                toolbar.setVisibility(View.VISIBLE);
            }else {
                toolbar.setVisibility(View.GONE);
            }
            // The flag works inversely: a showSearchView of 1 hides the search bar and gives the
            // toolbar a fixed title, and any other value keeps the bar visible.
            if (showSearchView == 1) {
                searchBar.setVisibility(View.GONE);
                toolbar.setTitle("小组广场");
            }else {
                searchBar.setVisibility(View.VISIBLE);
            }
        }
        // The action text is fully configured as a grey search button and then hidden, so its
        // click path stays wired even though it is not shown.
        actionText.setText(getString(R.string.comment_serarch));
        actionText.setTextColor(Color.parseColor("#999999"));
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onSearchButtonClick(GroupOnLineSearchActivity.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        actionText.setVisibility(View.GONE);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public Fragment createResultFragment() {
        // Built only on the first call, with "from" set to 1 and the keyword box's trimmed text at
        // that moment; later calls return the same instance even if the keyword has changed.
        if (searchFragment == null) {
            Bundle arg = new Bundle();
            arg.putInt("from", 1);
            arg.putString("keyword", keywordEdit.getText().toString().trim());
            searchFragment = GroupSearchFragment.newInstance(arg);
        }
        return searchFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRestart() {
        // Each lifecycle override surrounds the super call with the tracing agent's begin and end
        // hooks, so the agent times the base work.
        NBSAppInstrumentation.activityRestartBeginIns(GroupOnLineSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupOnLineSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupOnLineSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupOnLineSearchActivity.class.getName());
        super.onStop();
    }
}
