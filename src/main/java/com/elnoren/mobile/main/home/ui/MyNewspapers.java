/*
 * Shows subscribed newspapers as a grid, with a search bar header that opens
 * NewspaperSearchActivity. loadData replaces any running ChannelListTask with one for resource
 * type 2 in offline mode, and passes results to the plain ResourceProgressListener with no catalog
 * filter. Tapping an item opens it in RssChannelContentActivity. The add action opens the
 * subscription market, and that open uses the same slide transition as a tapped item. Guests get a
 * wait toast while content loads.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.subscribemarket.ui.NpSubscribeMarketActivity;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.ActivityUtils;
import app.util2.ToastUtils2;
import app.core.client.channel.ChannelListTask;
import app.core.client.home.view.grid.BaseResourceGridActivity;
import app.core.client.home.view.grid.NewspaperGridAdapter;

/**
 * 报刊。
 *
 */
@NBSInstrumented
public class MyNewspapers extends BaseResourceGridActivity {

    public NBSTraceUnit traceUnit;

    @Override
    public void addResource() {
        Intent intent = new Intent(this, NpSubscribeMarketActivity.class);
        startActivity(intent);
        // Must follow startActivity to replace the default transition for this launch.
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    @Override
    public void createAdapter() {
        adapter = new NewspaperGridAdapter(this, listView);
    }

    @Override
    public void loadData() {
        // Only a task still running is cancelled; a fresh task is always created afterwards, so
        // one task drives the grid at a time.
        if (loadTask != null && !loadTask.isFinished() && !loadTask.isCancelled()) {
            loadTask.cancel(true); // 强制取消任务。
        }
        loadTask = new ChannelListTask(this);
        // No catalog filter here, unlike the journal screen; every update from the task reaches
        // the base listener.
        loadTask.setAsyncTaskListener(new ResourceProgressListener());
        loadTask.setLoadingState(showLoading);
        loadTask.setOfflineMode(draftMode); // 设置为离线模式。
        // The request type comes from getResourceType, so changing that method changes what is
        // loaded.
        loadTask.execute(new Integer[] {getResourceType()});
    }

    @Override
    public String getNoDataText() {
        return getResources().getString(R.string.tip_newspaper_no_data);
    }

    @Override
    public int[] getGridCounts() {
        // One section holding every channel; for example, 8 channels give {8}.
        return new int[] {adapter.getCount()};
    }
    
    @Override
    public void showLoadingTip() {
        // Only guests get the toast; for signed-in users this override shows nothing.
        if (AccountManager.getInstance().isGuest()) {
            ToastUtils2.showToast(this, R.string.loading_content_please_wait);
        }
    }

    @Override
    public void injectViews() {
        super.injectViews();
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflated with no parent; the grid is placed into the screen by the base class, while the
        // switcher is looked up in the activity's own layout.
        imageGrid = mInflater.inflate(R.layout.my_newspaper_grid, null);
        gridView = (GridView) imageGrid.findViewById(R.id.gvNewspaper);
        viewSwitcher = (GLViewSwitcher) this.findViewById(R.id.bookSwitcher);
        titleView.setText(R.string.my_newspaper);
        
        SearchBar searchView;
        searchView = (SearchBar) mInflater.inflate(R.layout.search_bar_normal, null);
        searchView.setPadding(0, 0, 0, 0);
        searchView.setBackgroundResource(0);
        searchView.setSearchText(R.string.journal_search);
        // searchClickListener is a field initializer, so it is already set when injectViews runs.
        searchView.setOnClickListener(searchClickListener);
        gridView.addHeaderView(searchView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	NBSTraceEngine.startTracing(MyNewspapers.class.getName());
        // Set before super.onCreate so any load started during base setup runs in offline mode.
        draftMode = true; // 设置为可以离线显示数据。
        super.onCreate(savedInstanceState);
	NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    public View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            switch (id) {
                case R.id.searchBar:
                    // MyNewspapers.this is needed because a plain this here would be the listener,
                    // not a Context.
                    Intent intent = new Intent(MyNewspapers.this, NewspaperSearchActivity.class);
                    startActivity(intent);
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public int getResourceType() {
        // loadData passes this value to ChannelListTask to select newspaper channels.
        return 2;
    }

    @Override
    public void onResourceSelected(IResourceInfo resourceInfo) {
        Intent intent = new Intent(this, RssChannelContentActivity.class);
        // The cast assumes every item is an RssChannelInfo; putExtra accepting it means the type
        // is Serializable or Parcelable.
        intent.putExtra("channelInfo", (RssChannelInfo) resourceInfo);
        startActivity(intent);
        // Called right after startActivity so the slide applies to this launch.
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        ActivityUtils.afterStartActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyNewspapers.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyNewspapers.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MyNewspapers.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MyNewspapers.class.getName());
        super.onStop();
    }
}
