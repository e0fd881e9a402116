/*
 * Search screen for calling codes: it hosts one NationalCodeSearchFragment built from the
 * launching intent's extras, which NationalCodeActivity fills with its grouped code list, and it
 * forwards each query to that fragment's filterCodes. NationalCodeActivity waits for this screen's
 * reply with RESULT_OK and the picked code under "nationalCode".
 */
package com.elnoren.mobile.study.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import account.login.NationalCodeSearchFragment;
import app.list.BaseSearchActivity;

@NBSInstrumented
public class NationalCodeSearchActivity extends BaseSearchActivity {
    public NationalCodeSearchFragment searchFragment;
    public NBSTraceUnit traceUnit;

    /**
     * A query that arrives before createResultFragment has run is dropped, because there is no
     * fragment yet to filter.
     */
    @Override
    public void doSearch(String s) {
        if (searchFragment != null) {
            searchFragment.filterCodes(s);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NationalCodeSearchActivity.class.getName());//NBSTrace
        // Assigned before super.onCreate, so the value is already in place while the base class
        // sets itself up.
        searchType = 41;
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public Fragment createResultFragment() {
        if (searchFragment == null) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            searchFragment = new NationalCodeSearchFragment();
            searchFragment.setArguments(bundle);
        }
        return searchFragment;
    }

    /**
     * 按键按下时回调
     *
     * @param keyCode 输入按键的标识
     * @param event   所触发事件相关属性的封装
     * @return true-消耗掉该事件 false-按键事件继续派发、回调
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NationalCodeSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NationalCodeSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NationalCodeSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NationalCodeSearchActivity.class.getName());
        super.onStop();
    }

}
