/*
 * Search screen built on BaseSearchActivity. The base class asks createResultFragment for the
 * result list, and each search keyword is forwarded to that single TopicCheckListFragment, which
 * is built from the intent extras. Back presses go to the fragment first.
 */
package com.elnoren.mobile.group.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.group.recyclebin.TopicCheckListFragment;
import app.list.BaseSearchActivity;

@NBSInstrumented
public class TopicCheckSearchActivity extends BaseSearchActivity {
    /**
     * Created on the first request and reused afterwards, so keywords reach the same instance that
     * was handed to the base class.
     */
    public TopicCheckListFragment resultFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void doSearch(String keyword) {
        if (resultFragment != null) {
            resultFragment.setKeyword(keyword);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TopicCheckSearchActivity.class.getName());
        // Assigned before super.onCreate so the value is already in place while the base class
        // runs its own creation.
        searchType = 3;
        super.onCreate(savedInstanceState);
        // Disabled after super.onCreate, so the setting is applied once the base class's creation
        // has finished.
        StatusBarHelper.with(this).setEnabled(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public Fragment createResultFragment() {
        // Lazy creation: repeated calls return the same instance instead of building a second
        // list.
        if (resultFragment == null) {
            resultFragment = TopicCheckListFragment.newInstance(getIntent().getExtras());
        }
        return resultFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(
                TopicCheckSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(
                TopicCheckSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(
                TopicCheckSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(
                TopicCheckSearchActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press that arrives before the result fragment has been
        // created.
        if (resultFragment != null && resultFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
