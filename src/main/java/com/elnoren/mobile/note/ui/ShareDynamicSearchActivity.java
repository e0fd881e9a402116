/*
 * Runs a search whose results are shown in a dynamic-note fragment that can switch into a batch
 * selection mode. The fragment reports to this activity through its callback. When results appear
 * or vanish, the right button is shown or hidden. A click on that button and a data reset both put
 * the fragment into selection mode and hide the button. Back press leaves selection mode before it
 * leaves the screen. The title is built from the fragment's note ids when there are any. Lifecycle
 * callbacks are wrapped in instrumentation begin and end calls.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.attachment.PlaybackStateCheck;
import app.core.mobile.editor.UriPathResolver;
import app.list.SearchActivity;
import note.detail.DynamicNoteFragment;
import app.search.history.SearchBaseView;
import app.util2.StringUtils3;

import java.util.List;

/**
 * 搜索
 */
@NBSInstrumented
public class ShareDynamicSearchActivity extends SearchActivity implements DynamicNoteFragment.Callback2, PlaybackStateCheck {
    /**
     * Assigned in createResultFragment and null until the base class calls that method, which is
     * why every use checks for null.
     */
    public DynamicNoteFragment dynamicNoteFragment;
    /**
     * Holds the last hasData value reported by the fragment. Back press leaves selection mode only
     * while this is true.
     */
    public boolean searchActive;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ShareDynamicSearchActivity.class.getName());
        // These are set before super.onCreate so they are in place when the base class's onCreate
        // runs.
        searchType = 21;
        setLiveSearch(true);
        super.onCreate(savedInstanceState);
        // The right button is configured after super.onCreate, which provides it. It starts hidden
        // until the fragment reports results.
        rightButton.setVisibility(View.GONE);
        rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
        rightButton.setText(R.string.pcenter_notes_my_reorder);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // A click puts the fragment into selection mode and hides the button.
                initSelectCount();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public String getTitleText() {
        // Each note id is followed by a comma, so ids a and b give the title "a,b,".
        StringBuilder builder = new StringBuilder();
        if (dynamicNoteFragment != null) {
            List<String> noteIdList = dynamicNoteFragment.getNoteIdList();
            if (noteIdList != null) {
                for (String noteId : noteIdList) {
                    builder.append(noteId).append(",");
                }
            }
        }
        String title = builder.toString();
        // The superclass title is used when the joined text is empty, as happens when there is no
        // fragment or no ids.
        return StringUtils3.isEmpty(title) ? super.getTitleText() : title;
    }

    @Override
    public SearchBaseView createResultFragment() {
        dynamicNoteFragment = new DynamicNoteFragment();
        // Registers this activity as the fragment's callback, which is how onDataReset and
        // onHasDataChanged reach it.
        dynamicNoteFragment.setListener(this);
        return dynamicNoteFragment;
    }

    @Override
    public void onSearchTypeChanged(int newSearchType) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // In selection mode with results showing, back press leaves selection mode and shows the
        // button again instead of closing the screen. In every other case the superclass handles
        // it.
        if (dynamicNoteFragment != null && dynamicNoteFragment.isBatchMode() && searchActive) {
            dynamicNoteFragment.setSelectionMode(false);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDataReset() {
        // A data reset puts the fragment into selection mode and hides the button, the same as a
        // click on the button.
        initSelectCount();
    }

    @Override
    public void onHasDataChanged(boolean hasData) {
        searchActive = hasData;
        // While the fragment is in batch mode the button's visibility is left alone, so it stays
        // hidden until back press ends that mode.
        if (dynamicNoteFragment != null && !dynamicNoteFragment.isBatchMode()) {
            if (hasData) {
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by the button click and by data resets. It does nothing before the result fragment
     * exists.
     */
    private void initSelectCount() {
        if (dynamicNoteFragment != null) {
            dynamicNoteFragment.setSelectionMode(true);
            rightButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void filterResult(String result) {
        super.filterResult(result);
        // After the normal filtering, the exact query text editorTest also launches the resolver
        // from this activity.
        if ("editorTest".equals(result)) {
            UriPathResolver.getInstance().launch(this);
        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ShareDynamicSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ShareDynamicSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ShareDynamicSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ShareDynamicSearchActivity.class.getName());
        super.onStop();
    }
}
