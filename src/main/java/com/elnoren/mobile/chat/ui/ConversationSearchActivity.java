/*
 * Configures the generic search screen for conversation search. The search type comes from the
 * launching intent, defaults to 60, and decides both the hint text and which result fragment is
 * created. Queries typed by the user are trimmed and forwarded to that fragment. Depending on the
 * interface it implements, the fragment either runs a typed search or filters its suggestions.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import chat.conversation.ui.ConversationListFragment;
import chat.conversation.ui.ConversationSearchFragment;
import app.search.history.SearchBaseView;
import app.search.history.SearchExtendedView;
import app.list.SearchActivity;

@NBSInstrumented
public class ConversationSearchActivity extends SearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ConversationSearchActivity.class.getName());

        // Live search and the search type are set before super.onCreate, so the overrides below
        // that read searchType see the intent's value if the base class calls them while creating.
        setLiveSearch(true);
        searchType = 60;

        initSelectCount();

        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initSelectCount() {
        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra keeps 60, the same value assigned above.
            searchType = intent.getIntExtra("searchType", 60);
        }
    }

    @Override
    public String getHintText() {
        return titleForType(searchType);
    }

    /**
     * Maps the type to hint text: 61, 62, 63 and 64 each pick their own string, and any other
     * value, 60 included, falls back to the general search hint.
     */
    private String titleForType(int type) {
        String hintTextId = "";
        if (type == 61) {
            hintTextId = getString(R.string.pcenter_contents_contants);
        } else if (type == 62) {
            hintTextId = getString(R.string.pcenter_wechat_groupchatname);
        } else if (type == 63) {
            hintTextId = getString(R.string.message_chat_history);
        } else if (type == 64) {
            hintTextId = getString(R.string.in_box);
        } else {
            hintTextId = getString(R.string.comment_serarch);
        }

        return hintTextId;
    }

    @Override
    public void filterResult(String s) {
        // Extended views get the query together with the type, so "  bob " with type 62 becomes
        // search("bob", 62). Plain views only filter suggestions, and a null fragment ignores the
        // input.
        if (resultFragment instanceof SearchExtendedView) {
            SearchExtendedView searchView = (SearchExtendedView)resultFragment;
            searchView.search(s.trim(), searchType);
        } else if (null != resultFragment) {
            resultFragment.filterSuggestions(s.trim());
        }
    }

    @Override
    public SearchBaseView createResultFragment() {
        SearchBaseView searchFragment;
        // Type 60 gets the conversation list fragment; every other type, including unknown ones,
        // gets the search fragment.
        if (searchType == 60) {
            searchFragment = new ConversationListFragment();
        } else {
            searchFragment = new ConversationSearchFragment();
        }
        return searchFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public NBSTraceUnit traceUnit;

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ConversationSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ConversationSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ConversationSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ConversationSearchActivity.class.getName());
        super.onStop();
    }
}
