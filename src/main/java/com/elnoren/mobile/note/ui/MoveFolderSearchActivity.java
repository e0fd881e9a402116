package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.list.SearchActivity;
import app.search.history.SearchBaseView;
import note.detail.MoveFolderFragment;

/**
 * Search over the notebook folders to move the selected notes and notebooks into. The intent
 * extras (the selection) become the result fragment's arguments; picking a folder moves them and
 * the result goes back to the folder screen.
 */
@NBSInstrumented
public class MoveFolderSearchActivity extends SearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MoveFolderSearchActivity.class.getName());
        // Set before super.onCreate, which reads the search type and live-search flag while
        // building the screen.
        searchType = 13;
        setLiveSearch(true);
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public SearchBaseView createResultFragment() {
        return new MoveFolderFragment();
    }
}
