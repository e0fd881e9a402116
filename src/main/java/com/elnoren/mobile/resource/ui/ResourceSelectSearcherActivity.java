/*
 * Combines a search box with resource picking. A ResourceSelectorFragment shows the results,
 * receives keywords from doSearch and reports picks through a SelectionListener. The confirm
 * action text shows a running total: the picks already held by the DataSelector found by the
 * selector_id extra, plus those the fragment reports. The text is disabled while that total is
 * below 1. Confirm and back are handed to the fragment when it exists; without it, the activity
 * finishes as cancelled or falls back to default back handling.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.library.data.DataSelector;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.list.BaseSearchActivity;

import java.util.List;

@NBSInstrumented
public class ResourceSelectSearcherActivity extends BaseSearchActivity {
    public ResourceSelectorFragment selectorFragment;
    public String selectorId;
    public int openMode;
    public DataSelector<Object> dataSelector;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ResourceSelectSearcherActivity.class.getName());
        searchType = 14;
        super.onCreate(savedInstanceState);
        StatusBarHelper.with(this).setDarkMode(false);
        // With no extras, dataSelector stays null, and the total then counts only the fragment's
        // picks. openMode defaults to 0 when its key is missing.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            openMode = bundle.getInt("openMode");
            selectorId = bundle.getString("selector_id");
            dataSelector = DataSelector.obtain(selectorId, Object.class);
        }

        // The text starts as the confirm label in blue and stays that way until the first
        // selection callback replaces it with the done label.
        actionText.setText(getString(R.string.sure));
        actionText.setTextColor(Color.parseColor("#0099FF"));
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Without a fragment there is no selection to return, so the screen closes as
                // cancelled.
                if (selectorFragment != null) {
                    selectorFragment.finishWithResult(Activity.RESULT_OK);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        actionText.setVisibility(View.VISIBLE);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void doSearch(String keywods) {
        // A keyword given before the fragment is attached is dropped.
        if (selectorFragment != null && selectorFragment.isAdded()) {
            selectorFragment.setSearchKeyword(keywods);
        }
    }

    @Override
    public Fragment createResultFragment() {
        // The fragment is built once from the launch extras, and its listener is attached only
        // then, so later calls return the same instance.
        if (selectorFragment == null) {
            selectorFragment = ResourceSelectorFragment.newInstance(getIntent().getExtras());
            selectorFragment.setSelectionListener(new ResourceSelectorFragment.SelectionListener() {
                @Override
                public void onSelectionChanged(List<Resource> selectedResources) {
                    // Example: with 2 items already held by dataSelector and 3 reported, the count
                    // is 5 and the text reads the done label followed by (5) in blue. With no
                    // selector and an empty list, the count is 0, so the text is disabled, grey
                    // and shows no number.
                    int count;
                    if (dataSelector == null) {
                        count = 0;
                        count += selectedResources.size();
                    } else {
                        count = dataSelector.getSelected().size();
                        count += selectedResources.size();
                    }
                    if (count < 1) {
                        actionText.setEnabled(false);
                        actionText.setText(getString(R.string.comment_done));
                        actionText.setTextColor(Color.parseColor("#999999"));
                    } else {
                        actionText.setEnabled(true);
                        actionText.setText(getString(R.string.comment_done) + "(" + count + ")");
                        actionText.setTextColor(Color.parseColor("#0099FF"));
                    }
                }
            });
        }
        return selectorFragment;
    }

    @Override
    public void onBackPressed() {
        // When the fragment exists, super is not called, so goBack(0) alone decides whether the
        // screen closes.
        if (selectorFragment != null) {
            selectorFragment.goBack(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ResourceSelectSearcherActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ResourceSelectSearcherActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ResourceSelectSearcherActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ResourceSelectSearcherActivity.class.getName());
        super.onStop();
    }
}
