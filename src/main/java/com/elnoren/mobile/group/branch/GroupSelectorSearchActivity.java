/*
 * Search screen that uses a GroupSelectorFragment as its result view, forwards each keyword to it,
 * and turns the action text into a done button that shows how many groups are selected.
 * BaseSearchActivity gets the fragment through createResultFragment and passes keywords to
 * doSearch. doSearch, the done click and back all act only while the fragment exists and is
 * attached. The "selectMode" extra decides whether the done button is shown. Lifecycle callbacks
 * are wrapped in NetworkBench tracing hooks.
 */
package com.elnoren.mobile.group.branch;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.list.BaseSearchActivity;
import app.group.listing.GroupSelectorFragment;

import java.util.List;

@NBSInstrumented
public class GroupSelectorSearchActivity extends BaseSearchActivity {
    /**
     * Null until createResultFragment builds it, which is why every use checks it first.
     */
    public GroupSelectorFragment groupFragment;
    /**
     * Read from the "selectMode" extra; stays 0 when there are no extras, and Bundle.getInt also
     * returns 0 for a missing key.
     */
    public int selectMode;

    @Override
    public void doSearch(String kw) {
        // Keywords that arrive while the fragment is missing or not attached to this activity are
        // dropped.
        if(groupFragment != null && groupFragment.isAdded()) {
            groupFragment.onSearchTextChanged(kw);
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the selection through the fragment
        if(groupFragment != null && groupFragment.isAdded()) {
            // Back passes false, while the done click passes true. If the fragment is missing or
            // detached, back does nothing at all, because super.onBackPressed is never called.
            groupFragment.finishSelection(false);
        }
    }
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupSelectorSearchActivity.class.getName());
        // These are set before super.onCreate, so they are already in place while the base class's
        // onCreate runs.
        searchType = 2;
        setAutoSearch(true);
        super.onCreate(savedInstanceState);
        StatusBarHelper.from(this).setTranslucent(false);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            selectMode = b.getInt("selectMode");
        }
        // Everything from here on uses actionText, so it comes after super.onCreate. This label
        // stays until the first selection change replaces it with the done text.
        actionText.setText(getString(R.string.comment_serarch));
        actionText.setTextColor(Color.parseColor("#999999"));
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if(groupFragment != null && groupFragment.isAdded()) {
                    groupFragment.finishSelection(true);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // With selectMode 1 the done button is hidden, so its finishSelection(true) path cannot be
        // reached. Any other value, including the default 0, shows it.
        if (selectMode == 1) {
            actionText.setVisibility(View.GONE);
        }else{
            actionText.setVisibility(View.VISIBLE);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public Fragment createResultFragment() {
        // A fragment that already exists is returned as is, so repeated calls attach the selection
        // listener only once.
        if (groupFragment == null) {
            groupFragment = GroupSelectorFragment.newInstance(getIntent().getExtras());
            groupFragment.setSelectionListener(new GroupSelectorFragment.SelectionListener() {
                @Override
                public void onSelectionChanged(List<Group> selections) {
                    // For example, an empty list disables the button and shows the plain done
                    // label in grey, while three selected groups enable it with the label done(3)
                    // in blue.
                    if (selections.isEmpty()) {
                        actionText.setEnabled(false);
                        actionText.setText(GroupSelectorSearchActivity.this.getString(R.string.comment_done));
                        actionText.setTextColor(Color.parseColor("#999999"));
                    } else {
                        actionText.setEnabled(true);
                        actionText.setText(GroupSelectorSearchActivity.this.getString(R.string.comment_done) + "(" + selections.size() + ")");
                        actionText.setTextColor(Color.parseColor("#0099FF"));
                    }
                }
            });
        }
        return groupFragment;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupSelectorSearchActivity.class.getName());
        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupSelectorSearchActivity.class.getName());
        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupSelectorSearchActivity.class.getName());
        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupSelectorSearchActivity.class.getName());
        super.onStop();
    }
}
