/*
 * Shows subject collections as a grid built on the same flow as the journal screen. loadData
 * replaces any running AppListTask with one in offline mode, and SubjectProgressListener passes on
 * only items tagged with the subject catalog id. addResource builds an AppInfo for the subject
 * home page and hands it to ResourceOpener, which also opens tapped items. onCreate sets draftMode
 * before super.onCreate so base setup sees offline mode on.
 */
package com.elnoren.mobile.main.home.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.Md5Utils;
import app.util2.StringUtils3;
import app.core.client.home.view.grid.BaseResourceGridActivity;
import app.core.client.home.view.grid.SubjectGridAdapter;
import app.launch.ResourceOpener;
import app.list.AppListTask;

/**
 * 专题阅读。
 *
 */
@NBSInstrumented
public class MySubjects extends BaseResourceGridActivity {

    public NBSTraceUnit traceUnit;

    // 跳转的URL
    public String url = "http://yunpan.portal.example/mobile/secial_mobile_list";

    @Override
    public void addResource() {
        // 打开专题首页。
        AppInfo appJournal = new AppInfo();
        appJournal.setResourceType(10);
        appJournal.setUrl(url);
        // The id is the MD5 hex of the URL, so the same URL always gives the same app id.
        appJournal.setAppId(Md5Utils.md5Hex(appJournal.getUrl()));
        appJournal.setUseClientTool(2);
        appJournal.setName("专题");
        appJournal.setAvailable(1);
        // Uses the subject catalog id, the same value SubjectProgressListener filters on.
        appJournal.setCataId(getCataId());

        new ResourceOpener().openApp(this, appJournal);
    }

    @Override
    public void createAdapter() {
        adapter = new SubjectGridAdapter(this, listView);
    }

    @Override
    public void loadData() {
        // Only a task still running is cancelled; a fresh one is always started, keeping a single
        // task in flight.
        if (appLoadTask != null && !appLoadTask.isFinished() && !appLoadTask.isCancelled()) {
            appLoadTask.cancel(true); // 强制取消任务。
        }
        appLoadTask = new AppListTask(this);
        // The filtering listener keeps updates from other catalogs out of this grid.
        appLoadTask.setAsyncTaskListener(new SubjectProgressListener());
        appLoadTask.setLoadingState(isLoading);
        appLoadTask.setOfflineMode(draftMode); // 设置为离线模式。
        // The first argument, 10, matches the resource type set on the home-page AppInfo in
        // addResource.
        appLoadTask.execute(new Integer[] {10, 0});
    }

    @Override
    public String getNoDataText() {
        return getResources().getString(R.string.tip_subjects_no_data);
    }
    
    @Override
    public String getCataId() {
        return getString(R.string.app_cataid_subject);
    }

    @Override
    public int[] getGridCounts() {
        // A single section with every subject, for example 6 subjects give {6}.
        return new int[] {adapter.getCount()};
    }

    @Override
    public void injectViews() {
        super.injectViews();
        // Inflated with no parent, so the grid stays detached until the base class places it.
        imageGrid = LayoutInflater.from(this).inflate(R.layout.my_subject_grid, null);
        gridView = (GridView) imageGrid.findViewById(R.id.gvSubject);
        viewSwitcher = (GLViewSwitcher) this.findViewById(R.id.bookSwitcher);
        titleView.setText("专 题");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	NBSTraceEngine.startTracing(MySubjects.class.getName());
        // Must precede super.onCreate for base setup to see offline mode on.
        draftMode = true; // 设置为可以离线显示数据。
        super.onCreate(savedInstanceState);
	NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public void onResourceSelected(IResourceInfo resourceInfo) {
        ResourceOpener opener = new ResourceOpener();
        // The cast assumes every grid item is an AppInfo; another IResourceInfo type would throw
        // ClassCastException.
        opener.openApp(this, (AppInfo) resourceInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MySubjects.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MySubjects.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MySubjects.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MySubjects.class.getName());
        super.onStop();
    }

    /**
     * Narrows the base listener to the subject catalog.
     */
    public class SubjectProgressListener extends ResourceProgressListener {

        @Override
        public void onUpdateProgress(Object com) {
            AppInfo app = (AppInfo) com;
            // Drops updates whose catalog id is empty or differs from getCataId; the cast also
            // assumes each update is an AppInfo.
            if (!StringUtils3.isEmpty(app.getCataId()) && app.getCataId().equals(getCataId())) {
                super.onUpdateProgress(com);
            }
        }
    }
}
