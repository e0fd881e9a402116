/*
 * Market screen in which BaseMarketActivity takes its pager adapter from createPagerAdapter, and
 * each page is a ContentCenterResourceFragment loading from an app-info URL built from context and
 * cataId. injectViews stores those two fields, sets the title and hides the right button, so it
 * must run before the adapter creates any page. The remaining overrides wrap lifecycle calls in
 * tracing hooks.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import d.g.w.resource.subscribe.BaseMarketActivity;
import d.g.w.resource.subscribe.ContentCenterResourceFragment;
import app.core.mobile.subscribe.SubscribeManager.MarketListener;
import app.api.ApiUrls;

import java.util.ArrayList;

@NBSInstrumented
public class AppSubscribeMarketActivity extends BaseMarketActivity implements MarketListener {
    /**
     * Both fields are filled in injectViews and read by getItem whenever it builds a page URL;
     * until then they are null.
     */
    public Context context;
    public String cataId;
    public NBSTraceUnit traceUnit;

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadResult(Object object) {

    }

    public class AppMarketPagerAdapter extends MarketPagerAdapter<ContentCenterResourceFragment> {
        /**
         * Records every fragment this adapter creates, newest first; the list only grows, by one
         * per getItem call.
         */
        public ArrayList<ContentCenterResourceFragment> fragments;
        public AppMarketPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            fragment = new ContentCenterResourceFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", ApiUrls.getAppInfosUrl(context, cataId));
            bundle.putInt("resType", 15);
            bundle.putInt("isCata", 0);
            fragment.setArguments(bundle);
            // Inserting at index 0 keeps the latest fragment in front, so after pages are built
            // for positions 0 and then 1, the fragment for position 1 comes first.
            fragments.add(0, (ContentCenterResourceFragment)fragment);
            return fragment;
        }
    }

    @Override
    public MarketPagerAdapter<?> createPagerAdapter(FragmentManager supportFragmentManager) {
        return new AppMarketPagerAdapter(supportFragmentManager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void injectViews() {
        super.injectViews();
        // These fields must be set before any page is created, because getItem reads them through
        // ApiUrls.getAppInfosUrl.
        context = this;
        // The catalog id is read from a string resource, not from the launching intent.
        cataId = getString(R.string.app_cataid_app);
        titleView.setText("应用市场");
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the base setup counts toward the measured
        // creation time.
        NBSTraceEngine.startTracing(AppSubscribeMarketActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets its super call between a begin hook and an end hook.
        NBSAppInstrumentation.activityRestartBeginIns(AppSubscribeMarketActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AppSubscribeMarketActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AppSubscribeMarketActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AppSubscribeMarketActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
