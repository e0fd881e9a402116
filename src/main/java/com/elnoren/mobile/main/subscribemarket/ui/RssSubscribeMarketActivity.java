/*
 * Shows the network reading market screen: the base market activity supplies the layout, and this
 * class gives it a fixed title, hides the forward button and supplies the pager adapter. Each
 * pager page is a new ContentCenterResourceFragment that gets the RSS catalog URL and resource
 * type 5 as arguments. The NBS calls bracket lifecycle steps for tracing, and the market listener
 * callbacks do nothing.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import d.g.w.resource.subscribe.BaseMarketActivity;
import d.g.w.resource.subscribe.ContentCenterResourceFragment;
import app.api.ApiUrls;
import lib.mobile.main.market.MarketData;

import java.util.Objects;

@NBSInstrumented
public class RssSubscribeMarketActivity extends BaseMarketActivity implements MarketData.MarketListener{
    public NBSTraceUnit _nbs_trace;

    /**
     * The base activity calls this to get the adapter for its pager.
     */
    @Override
	public PagerAdapter<?> createPagerAdapter(FragmentManager fm) {
		return new MarketPagerAdapter(fm);
	}
	
	/**
	 * Calls the base first so titleView and forwardButton are set before they are used.
	 */
	@Override
	public void injectViews() {
		super.injectViews();
		titleView.setText("网络阅读市场");
		forwardButton.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(RssSubscribeMarketActivity.class.getName());
		super.onCreate(savedInstanceState);
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	/**
	 * The number of pages is left to the base PagerAdapter.
	 */
	public class MarketPagerAdapter extends PagerAdapter<Objects>{

		public MarketPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Position is ignored, so every page gets an equal fragment with the same URL and resource
		 * type.
		 */
		@Override
		public Fragment getItem(int position) {
			
			Fragment fragment = new ContentCenterResourceFragment();
			Bundle args = new Bundle();
			int resType = 5;
			String url = ApiUrls.rssCataListUrl();
			args.putString("url", url);
			args.putInt("resType", resType);

			fragment.setArguments(args);
			
			return fragment;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(RssSubscribeMarketActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}
	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(RssSubscribeMarketActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}
	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(RssSubscribeMarketActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}
	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(RssSubscribeMarketActivity.class.getName());
		super.onStop();
	}
	/**
	 * Neither listener callback reacts to market data.
	 */
	@Override
	public void onDataEmpty() {
	}
	@Override
	public void onDataChanged(Object data) {
	}
}
