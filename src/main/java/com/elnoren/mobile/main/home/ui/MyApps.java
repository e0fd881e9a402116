/*
 * Shows the signed-in user's apps in a paged grid built on BaseResourceGridActivity by filling its
 * hooks for the adapter, the views, the data load and a tapped item. Data comes from an
 * AppListTask, and its results pass through CataProgressListener, which keeps only apps whose
 * catalog id matches this screen's. Guests get a login tip instead of the subscription market, and
 * a tapped AppInfo is opened by ResourceOpener. The lifecycle overrides wrap the base calls with
 * NBS tracing.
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
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.main.subscribemarket.ui.AppSubscribeMarketActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base2.util.StringUtils2;
import app.launch.ResourceOpener;
import app.core.client.home.view.grid.BaseResourceGridActivity;
import app.core.client.home.view.grid.SubjectGridAdapter;
import app.list.AppListTask;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

@NBSInstrumented
public class MyApps extends BaseResourceGridActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public String getNoDataText() {
        return getResources().getString(R.string.tip_app_no_data);
    }

    @Override
    public void addResource() {
        // Guests stop here with a login tip, so only signed-in users reach the subscription
        // market.
        if (AccountManager.getInstance().isGuest()) {
            ToastUtils2.showLoginTip(this);
            return;
        }
        Intent intent = new Intent(this, AppSubscribeMarketActivity.class);
        startActivity(intent);
    }

    @Override
    public void createAdapter() {
        adapter = new SubjectGridAdapter(this, listView);
    }

    @Override
    public void loadData() {
        // A load that is still running is cancelled before a new one starts, which leaves one load
        // task active at a time.
        if (appLoadTask != null && !appLoadTask.isCancelled() && !appLoadTask.isFinished()) {
            appLoadTask.cancel(true);
        }
        appLoadTask = new AppListTask(this);
        appLoadTask.setListener(new CataProgressListener());
        appLoadTask.setStore(getAppStore());
        Integer[] params = new Integer[]{10, 0};
        appLoadTask.execute(params);
    }

    @Override
    public int[] getGridCounts() {
        // The grid has a single section, sized by the adapter's item count.
        int[] counts = new int[]{adapter.getCount()};
        return counts;
    }


    @Override
    public void showLoadingTip() {
        // The loading tip appears only for guests; for signed-in users this method shows nothing.
        if (AccountManager.getInstance().isGuest()) {
            ToastUtils2.showToast(this,
                    R.string.loading_content_please_wait);
        }
    }

    @Override
    public String getCataId() {
        return getString(R.string.app_cataid_app);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    @Override
    public void onResourceSelected(IResourceInfo resource) {
        // Items that are not AppInfo are ignored.
        if (resource instanceof AppInfo) {
            ResourceOpener opener = new ResourceOpener();
            opener.openApp(this, (AppInfo) resource);
        }
    }

    @Override
    public void injectViews() {
        super.injectViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        // The grid layout is inflated without a parent and the grid view is found inside it, while
        // the switcher is looked up in the activity's own view.
        imageGrid = inflater.inflate(R.layout.my_subject_grid, null);
        gridView = (GridView) imageGrid.findViewById(R.id.gvSubject);
        viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
        titleView.setText("应 用");
    }

    public class CataProgressListener extends ResourceProgressListener {

        @Override
        public void onUpdateProgress(Object result) {
            // Each result is cast to AppInfo. It reaches the base listener only if its catalog id
            // is not blank and equals getCataId(), so an app from another catalog is dropped.
            AppInfo app = (AppInfo) result;
            if (!StringUtils3.isBlank(app.getCataId())
                    && app.getCataId().equals(MyApps.this.getCataId())) {
                super.onUpdateProgress(result);
            }
        }
    }


    @Override
	public void onCreate(Bundle savedInstanceState) {
		// getClass() reports the runtime class name, so a subclass is traced under its own name.
		NBSTraceEngine.startTracing(MyApps.this.getClass().getName());
		super.onCreate(savedInstanceState);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyApps.this.getClass().getName());
        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MyApps.this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MyApps.this.getClass().getName());
        super.onStop();
    }
}
