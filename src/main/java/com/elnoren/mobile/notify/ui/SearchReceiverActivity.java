package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.course.select.SearchReceiverFragment;
import app.list.SearchActivity;
import app.search.history.SearchBaseView;

/**
 * Searches receivers with the app's search bar; each typed or submitted keyword is handed to
 * SearchReceiverFragment, which reads the launch extras as its arguments and sets this activity's
 * result.
 */
@NBSInstrumented
public class SearchReceiverActivity extends SearchActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SearchReceiverActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public SearchBaseView createResultFragment() {
        return new SearchReceiverFragment();
    }

    @Override
    public void filterResult(String newSearch) {
        super.filterResult(newSearch);
        ((SearchReceiverFragment) searchFragment).search(newSearch);
    }
}
