/*
 * Searches within a topic body by hosting TopicBodyFragment with `from` set to 14. onCreate stores
 * the launch arguments and the search type before the base class is created. createResultFragment
 * builds that fragment lazily, and doSearch passes each keyword to it once it is attached. On
 * back, the fragment's topic goes back into CacheManager and its edit and delete flags go into the
 * result.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.popup2.CacheManager;
import group.topic.detail.TopicBodyFragment;
import app.list.BaseSearchActivity;

@NBSInstrumented
public class TopicBodySearchActivity extends BaseSearchActivity {
    /**
     * Shared by createResultFragment, recordKeyword, doSearch and onBackPressed; recordKeyword
     * replaces it with a new instance.
     */
    public TopicBodyFragment fragment;
    public Bundle argsBundle;
    public NBSTraceUnit traceUnit;

    @Override
    public void doSearch(String filter) {
        if (fragment != null && fragment.isAdded()) {
            // Keywords reach the fragment only once it is attached; earlier calls are dropped.
            fragment.setKeyword(filter);
        }
    }

    public void recordKeyword(String filter) {
        // Writes into the launch argsBundle itself, so later fragments built from it see the same
        // "from" and "searchContent".
        argsBundle.putInt("from", 14);
        argsBundle.putString("searchContent",filter);
        fragment = TopicBodyFragment.newInstance(argsBundle);
        // Added on the back stack; commitAllowingStateLoss commits even after the activity state
        // has been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_search, fragment).addToBackStack(TopicBodySearchActivity.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public Fragment createResultFragment() {
        if (fragment == null) {
            argsBundle.putInt("from", 14);
            fragment = TopicBodyFragment.newInstance(argsBundle);
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // Both entries are cleared, then "topic" is written again from the fragment so that the
        // caller can read the current topic.
        CacheManager.getInstance().remove("topicBody");
        CacheManager.getInstance().remove("topic");
        if (fragment != null) {
            // If the fragment refuses, the method returns without finishing.
            if (!fragment.prepareToClose()) {
                return;
            }
            Bundle b = new Bundle();
            CacheManager.getInstance().put("topic", fragment.getTopicValue());
            b.putBoolean("isUpdate", fragment.isTopicEdited());
            b.putBoolean("isDeleteTopicOnSearch", fragment.isDeletedFlag());
            Intent i = new Intent();
            i.putExtra(TopicBodyActivity.ARGS, b);
            setResult(Activity.RESULT_OK, i);
        } else {
            super.onBackPressed();
        }
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TopicBodySearchActivity.class.getName());
        // Both are set before super.onCreate, so they are in place during the base class's
        // creation steps.
        searchType = TopicBodyActivity.FROM_SEARCH;
        argsBundle = getIntent().getBundleExtra(TopicBodyActivity.ARGS);
    
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(TopicBodySearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TopicBodySearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TopicBodySearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TopicBodySearchActivity.class.getName());
        super.onStop();
    }
}
