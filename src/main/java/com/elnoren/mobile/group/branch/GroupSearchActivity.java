/*
 * A group search screen built on BaseSearchActivity that shows its results in a GroupListFragment.
 * onCreate sets the search type, then adjusts the search bar, toolbar title and footer flag from
 * optional intent extras. createResultFragment builds the fragment once with "from" set to 1, the
 * footer flag and the current keyword, and doSearch passes later keywords to it.
 */
package com.elnoren.mobile.group.branch;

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

import app.list.BaseSearchActivity;
import app.util2.CommonUtils2;

@NBSInstrumented
public class GroupSearchActivity extends BaseSearchActivity {
    public GroupListFragment listFragment;
    /**
     * Read from the "showFooterTrigger" extra in onCreate, defaulting to 0, and passed to the
     * fragment only when createResultFragment first builds it.
     */
    public int footerTrigger;
    public NBSTraceUnit traceUnit;

    @Override
    public void doSearch(String keyword) {
        // Keywords are dropped while the fragment is null or not attached.
        if (listFragment != null && listFragment.isAdded()) {
            listFragment.setKeyword(keyword);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupSearchActivity.class.getName());
        // Assigned before super.onCreate, so the value is already 2 while the base class's
        // onCreate runs.
        this.searchType = 2;
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        int showToolBar = 0;
        if (bundle != null) {
            int showSearchView = bundle.getInt("showSearchView", 0);
            showToolBar = bundle.getInt("showToolBar", 0);
            footerTrigger = bundle.getInt("showFooterTrigger", 0);
            // A value of 1 hides the search bar; 0, the default when the extra is missing, or any
            // other value shows it.
            if (showSearchView == 1) {
                searchBar.setVisibility(View.GONE);
            } else {
                searchBar.setVisibility(View.VISIBLE);
            }

            // A title is set only when showToolBar is 1 and cleared otherwise; with no extras at
            // all, neither the search bar nor the title is touched.
            if (showToolBar == 1) {
                toolbar.setTitle(getString(R.string.dynamic_my_topic));
            } else {
                toolbar.setTitle(null);
            }

        }
        actionTextAlt.setText(getString(R.string.comment_serarch));
        actionTextAlt.setTextColor(Color.parseColor("#999999"));
        // The listener only hides the keyboard, and the view is set GONE right after, so it gets
        // no taps while it stays hidden.
        actionTextAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                CommonUtils2.hideSoftInput(GroupSearchActivity.this, keywordEdit);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        this.actionTextAlt.setVisibility(View.GONE);
        NBSAppInstrumentation.activityCreateEndIns();
    }
    @Override
    public Fragment createResultFragment() {
        // Cached in listFragment, so repeated calls return the same fragment and its arguments are
        // fixed at first creation; later keywords reach it only through doSearch.
        if (listFragment == null) {
            Bundle args = new Bundle();
            args.putInt("from", 1);
            args.putInt("showFooterTrigger", footerTrigger);
            args.putString("keyword", getKeyword());
            listFragment = GroupListFragment.newInstance(args);
        }
        return listFragment;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupSearchActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
}
