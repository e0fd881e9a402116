/*
 * Hosts one list fragment for the resource market, titled from a string resource. onCreate sets a
 * container layout, builds the fragment from a URL made with this activity and an id of 0L, and
 * puts it into the container. The remaining lifecycle overrides only wrap the superclass calls in
 * timing and app-state hooks.
 */
package com.elnoren.mobile.resource.market;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.mobile.study.resource.market.ResourceMarketFragment;
import app.swipeback.BaseActivity2;

@NBSInstrumented
public class ResourceMarketActivity extends BaseActivity2 {
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle onCreate) {
        // Tracing starts before super.onCreate and is closed by activityCreateEndIns after the
        // commit, so it brackets the whole creation, including the fragment transaction.
        NBSTraceEngine.startTracing(ResourceMarketActivity.class.getName());
        super.onCreate(onCreate);
        setContentView(R.layout.fragment_container);
        FragmentManager fm = getSupportFragmentManager();
        ResourceMarketFragment fragment = ResourceMarketFragment.newInstance(
                ApiUrls.getRecMarketsUrl(this, 0L), getResources().getString(R.string.app_market_title));
        // replace, not add, so the container holds only this fragment. This runs whatever the
        // saved bundle holds, so on re-creation a fresh fragment replaces the one the manager
        // restored. commit is asynchronous, so the fragment attaches after onCreate returns.
        fm.beginTransaction().replace(R.id.container, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ResourceMarketActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ResourceMarketActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop report to the app-state monitor before calling super, so each visible
        // period is reported as a start and stop pair.
        NBSApplicationStateMonitor.getInstance().activityStarted(ResourceMarketActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ResourceMarketActivity.class.getName());
        super.onStop();
    }
}
