/*
 * Market screen whose pager pages each show an NPExpandableListFragment that loads from
 * ApiUrls.scribeCatasUrl(2). BaseMarketActivity obtains the adapter from createPagerAdapter, and
 * injectViews sets the title and hides the right button. The lifecycle overrides wrap each super
 * call in tracing hooks.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.contentcenter.newspaper.ui.NPExpandableListFragmentActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import d.g.w.resource.subscribe.BaseMarketActivity;
import app.core.mobile.subscribe.SubscribeManager.MarketListener;
import app.api.ApiUrls;

import java.util.Objects;

@NBSInstrumented
public class NpSubscribeMarketActivity extends BaseMarketActivity implements MarketListener {
    public NBSTraceUnit traceUnit;

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadResult(Object object) {

    }

    /**
     * Unlike the app market adapter, this one keeps no list of the fragments it creates.
     */
    public class NpMarketPagerAdapter extends MarketPagerAdapter<Objects> {

        public NpMarketPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position is ignored and nothing is cached, so each call returns a separate fragment
            // with the same request URL.
            Fragment fragment;
            fragment = new NPExpandableListFragmentActivity.NPExpandableListFragment();
            Bundle bundle = new Bundle();
            // The URL is passed under the key "requestUrl", not the "url" key that the app
            // market's fragment receives.
            bundle.putString("requestUrl", ApiUrls.scribeCatasUrl(2));
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    @Override
    public MarketPagerAdapter<?> createPagerAdapter(FragmentManager supportFragmentManager) {
        return new NpMarketPagerAdapter(supportFragmentManager);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        titleView.setText("报纸市场");
        // The right header button is hidden, so this screen offers no action there.
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the base setup counts toward the measured
        // creation time.
        NBSTraceEngine.startTracing(NpSubscribeMarketActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets its super call between a begin hook and an end hook.
        NBSAppInstrumentation.activityRestartBeginIns(NpSubscribeMarketActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NpSubscribeMarketActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NpSubscribeMarketActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported before super.onStop runs, and no end hook follows.
        NBSApplicationStateMonitor.getInstance().activityStopped(NpSubscribeMarketActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
