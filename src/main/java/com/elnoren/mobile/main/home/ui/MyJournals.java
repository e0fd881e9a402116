/*
 * Shows the user's journals as a bookshelf grid, with a search bar as the grid's first header row.
 * loadData replaces any running AppListTask with a new one in offline mode, and
 * JournalProgressListener passes on only items tagged with this screen's catalog id. addResource
 * builds an AppInfo for the journal home page and onResourceSelected opens a tapped item, both
 * through ResourceOpener. onCreate sets draftMode before super.onCreate, so any load started
 * during base setup already runs in offline mode.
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
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.search.widget.SearchBar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.Md5Utils;
import app.util2.StringUtils3;
import app.core.client.home.view.grid.BaseResourceGridActivity;
import app.core.client.home.view.grid.NewspaperGridAdapter;
import app.launch.ResourceOpener;
import app.list.AppListTask;

/**
 * 我的期刊。
 *
 */
@NBSInstrumented
public class MyJournals extends BaseResourceGridActivity {

    public NBSTraceUnit traceUnit;

    // 跳转的URL
    public String url = "http://mguide.portal.example/views/guide/zhizhen/mobiletransferpage.jsp?turntype=link";

    @Override
    public void addResource() {
        // 打开期刊首页。
        AppInfo appJournal = new AppInfo();
        appJournal.setResourceType(10);
        appJournal.setUrl(url);
        // The app id is the MD5 hex of the URL, so opening the same home page twice always yields
        // the same id.
        appJournal.setAppId(Md5Utils.md5Hex(appJournal.getUrl()));
        appJournal.setUseClientTool(2);
        appJournal.setName("期刊");
        appJournal.setAvailable(1);
        // Tagging the item with getCataId gives it the same catalog id that
        // JournalProgressListener compares against.
        appJournal.setCataId(getCataId());

        new ResourceOpener().openApp(this, appJournal);
    }

    @Override
    public void createAdapter() {
        adapter = new NewspaperGridAdapter(this, listView);
    }

    @Override
    public void loadData() {
        // Only a task that is neither finished nor cancelled is cancelled; a new task is then
        // always built, so repeated calls leave one live task driving the grid.
        if (appLoadTask != null && !appLoadTask.isFinished() && !appLoadTask.isCancelled()) {
            appLoadTask.cancel(true); // 强制取消任务。
        }
        appLoadTask = new AppListTask(this);
        // The filtering listener is used instead of the plain ResourceProgressListener, so updates
        // for other catalogs never reach the grid.
        appLoadTask.setAsyncTaskListener(new JournalProgressListener());
        appLoadTask.setLoadingState(isLoading);
        appLoadTask.setOfflineMode(draftMode); // 设置为离线模式。
        // The first argument, 10, is the same resource type that addResource sets on the home-page
        // AppInfo.
        appLoadTask.execute(new Integer[] {10, 0});
    }

    @Override
    public String getNoDataText() {
        return getResources().getString(R.string.tip_journal_no_data);
    }
    
    @Override
    public String getCataId() {
        return getString(R.string.app_cataid_journal);
    }

    @Override
    public int[] getGridCounts() {
        // All items form a single section, for example 12 journals give {12}.
        return new int[] {adapter.getCount()};
    }

    @Override
    public void injectViews() {
        super.injectViews();
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflated with no parent, so the grid stays detached until the base class places it; the
        // switcher, by contrast, comes from the activity's own layout.
        imageGrid = mInflater.inflate(R.layout.my_newspaper_grid, null);
        gridView = (GridView) imageGrid.findViewById(R.id.gvNewspaper);
        viewSwitcher = (GLViewSwitcher) this.findViewById(R.id.bookSwitcher);
        titleView.setText("期 刊");
        
        SearchBar searchView;
        searchView = (SearchBar) mInflater.inflate(R.layout.search_bar_normal, null);
        // Padding and background are cleared so the bar sits flush as a grid header row.
        searchView.setPadding(0, 0, 0, 0);
        searchView.setBackgroundResource(0);
        searchView.setSearchText(R.string.journal_search);
        // searchClickListener is a field initializer, which runs when the object is built, so it
        // is already set by the time injectViews runs.
        searchView.setOnClickListener(searchClickListener);
        gridView.addHeaderView(searchView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	NBSTraceEngine.startTracing(MyJournals.class.getName());
        // Must come before super.onCreate so base setup sees offline mode on.
        draftMode = true; // 设置为可以离线显示数据。
        super.onCreate(savedInstanceState);
	NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    private void openSearch() {
        Intent intent = new Intent(this, JournalSearchActivity.class);
        startActivity(intent);
    }

    public View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Only a view whose id is searchBar opens search; clicks from any other id fall
            // through and do nothing.
            int id = v.getId();
            switch (id) {
                case R.id.searchBar:
                    openSearch();
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public void onResourceSelected(IResourceInfo resourceInfo) {
        ResourceOpener opener = new ResourceOpener();
        // The cast assumes every item in this grid is an AppInfo; any other IResourceInfo type
        // would throw ClassCastException.
        opener.openApp(this, (AppInfo) resourceInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyJournals.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyJournals.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MyJournals.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MyJournals.class.getName());
        super.onStop();
    }

    /**
     * Narrows the base listener to this screen's catalog.
     */
    public class JournalProgressListener extends ResourceProgressListener {

        @Override
        public void onUpdateProgress(Object com) {
            AppInfo app = (AppInfo) com;
            // Updates whose catalog id is empty or different are dropped; for example, an item
            // tagged with the library catalog id never reaches this grid.
            if (!StringUtils3.isEmpty(app.getCataId()) && app.getCataId().equals(getCataId())) {
                super.onUpdateProgress(com);
            }
        }
    }
}
