/*
 * Search screen built on BaseSearchActivity. It sets searchType before the base onCreate runs,
 * creates one ResSubjectSearchFragment on demand seeded with the current keyword, and forwards
 * later searches to that fragment while it is added. The remaining overrides wrap the base
 * lifecycle calls with NBS tracing hooks.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.launch.ResSubjectSearchFragment;
import app.list.BaseSearchActivity;

@NBSInstrumented
public class ResSubjectSearchActivity extends BaseSearchActivity {
    public NBSTraceUnit _nbs_trace;


    /**
     * Cached once created, so createResultFragment and doSearch always refer to the same fragment
     * instance.
     */
    public ResSubjectSearchFragment resultFragment;

    @Override
    public void doSearch(String key) {
        // A search that arrives before the fragment exists, or while it is not added, is dropped
        // rather than queued.
        if (resultFragment != null && resultFragment.isAdded()) {
            resultFragment.doSearch(key);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ResSubjectSearchActivity.class.getName());
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        searchType = 26;
        super.onCreate(savedInstanceState);
        // Applied after super.onCreate, so this status bar setting comes after any the base class
        // makes.
        StatusBarHelper.with(this).setLightMode(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public Fragment createResultFragment() {
        // Builds the fragment only on the first call, using the trimmed text of keywordEdit at
        // that moment as its "keyword" argument. Later calls return the same instance, so a new
        // keyword reaches it only through doSearch.
        if (resultFragment == null) {
            Bundle args = new Bundle();
            args.putString("keyword", keywordEdit.getText().toString().trim());
            resultFragment = ResSubjectSearchFragment.newInstance(args);
        }
        return resultFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ResSubjectSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ResSubjectSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ResSubjectSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ResSubjectSearchActivity.class.getName());
        super.onStop();
    }
}
