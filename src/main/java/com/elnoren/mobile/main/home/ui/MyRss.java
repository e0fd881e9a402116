/*
 * Shows subscribed RSS channels as a grid and opens a tapped channel in RssChannelContentActivity.
 * loadData replaces any running ChannelListTask with one for resource type 5. Unlike the newspaper
 * screen, it never sets offline mode, and it has no search header. The add action needs a network
 * connection and opens the RSS subscription market. Guests get a wait toast while content loads.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.subscribemarket.ui.RssSubscribeMarketActivity;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.ActivityUtils;
import app.util2.ToastUtils2;
import app.core.client.channel.ChannelListTask;
import app.core.client.home.view.grid.BaseResourceGridActivity;
import app.core.client.home.view.grid.RssGridAdapter;
import app.base2.util.StringUtils2;

/**
 * 网络阅读。
 *
 */
@NBSInstrumented
public class MyRss extends BaseResourceGridActivity {

    public NBSTraceUnit traceUnit;

    @Override
    public void addResource() {
        // With no network the user sees a toast and the market is not opened.
        if (!StringUtils2.isNetworkAvailable(this)) {
            ToastUtils2.showNoNetwork(this);
            return;
        }
        Intent intent = new Intent(this, RssSubscribeMarketActivity.class);
        startActivity(intent);
    }

    @Override
    public void createAdapter() {
        adapter = new RssGridAdapter(this, listView);
    }

    @Override
    public void loadData() {
        // Only a running task is cancelled; a new one is always built, so results come from the
        // latest call.
        if (loadTask != null && !loadTask.isFinished() && !loadTask.isCancelled()) {
            loadTask.cancel(true); // 强制取消任务。
        }
        loadTask = new ChannelListTask(this);
        loadTask.setAsyncTaskListener(new ResourceProgressListener());
        loadTask.setLoadingState(showLoading);
        // setOfflineMode is never called, so the task keeps its own default mode; draftMode is
        // also never set in this class.
        loadTask.execute(new Integer[] {getResourceType()});
    }

    @Override
    public String getNoDataText() {
        return getResources().getString(R.string.tip_rss_no_data);
    }

    @Override
    public int[] getGridCounts() {
        // One section holding every channel, for example 5 channels give {5}.
        return new int[] {adapter.getCount()};
    }
    
    @Override
    public void showLoadingTip() {
        // Only guests see the toast; for others the override shows nothing.
        if (AccountManager.getInstance().isGuest()) {
            ToastUtils2.showToast(this, R.string.loading_content_please_wait);
        }
    }

    @Override
    public void injectViews() {
        super.injectViews();
        // Inflated with no parent, so the grid is detached until the base class places it.
        imageGrid = LayoutInflater.from(this).inflate(R.layout.my_rss_grid, null);
        gridView = (GridView) imageGrid.findViewById(R.id.gvRss);
        viewSwitcher = (GLViewSwitcher) this.findViewById(R.id.bookSwitcher);
        titleView.setText("网络阅读");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	NBSTraceEngine.startTracing(MyRss.class.getName());
        super.onCreate(savedInstanceState);
	NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public int getResourceType() {
        // Passed to ChannelListTask by loadData to select RSS channels.
        return 5;
    }

    @Override
    public void onResourceSelected(IResourceInfo resourceInfo) {
        Intent intent = new Intent(this, RssChannelContentActivity.class);
        // The cast assumes every grid item is an RssChannelInfo; any other type would throw
        // ClassCastException.
        intent.putExtra("channelInfo", (RssChannelInfo) resourceInfo);
        startActivity(intent);
        // Follows startActivity so the slide replaces the default transition for this launch.
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        ActivityUtils.afterStartActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyRss.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyRss.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MyRss.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MyRss.class.getName());
        super.onStop();
    }
}
