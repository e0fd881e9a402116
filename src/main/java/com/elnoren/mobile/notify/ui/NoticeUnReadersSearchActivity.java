package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.list.SearchActivity;
import app.course.select.NoticeUnreadFragment;
import app.search.history.SearchBaseView;

/**
 * Searches a notice's unread receivers while picking whom to remind: the results are a
 * NoticeUnreadFragment in choice mode, which hands the selection back as this activity's result.
 */
@NBSInstrumented
public class NoticeUnReadersSearchActivity extends SearchActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NoticeUnReadersSearchActivity.class.getName());
        setLiveSearch(true);
        // search type 17: unread readers
        searchType = 17;
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public SearchBaseView createResultFragment() {
        return new NoticeUnreadFragment();
    }
}
