/*
 * Shows the user's library as a grid, reusing MyApps and changing only the catalog id, the title,
 * the section layout and the add action. Each loaded item gets its own grid section. The add
 * action needs a network connection and opens an app-market list in ContentCenterResourceActivity,
 * built from this screen's catalog id.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.ContentCenterResourceActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.ToastUtils2;
import app.api.ApiUrls;
import app.base2.util.StringUtils2;

/**
 * 我的图书馆。
 *
 */
@NBSInstrumented
public class MyLibrary extends MyApps {

    public NBSTraceUnit traceUnit;

    @Override
    public int[] getGridCounts() {
        // A count of 1 per item, so each app gets its own section; for example, three apps give {1,
        // 1, 1}, and an empty adapter gives an empty array.
        return buildGridIndices();
    }
    
    private int[] buildGridIndices() {
        // The array is sized from the adapter's count at the moment the grid asks, so it tracks
        // whatever the adapter holds then.
        int[] indices = new int[adapter.getCount()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = 1;
        }
        return indices;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	NBSTraceEngine.startTracing(MyLibrary.class.getName());
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so it overrides whatever visibility base setup left on the
        // loading view.
        loadingView.setVisibility(View.GONE);
	NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void addResource() {
        // Without a network the user sees a toast and no activity is started.
        if (!StringUtils2.isNetworkAvailable(this)) {
            ToastUtils2.showNoNetwork(this);
            return;
        }

        Intent intent = new Intent(this, ContentCenterResourceActivity.class);
        // ApiUrls builds the list URL from the library catalog id, which comes from getCataId
        // below.
        String url = ApiUrls.getAppInfosUrl(this, getCataId());
        intent.putExtra("url", url);
        intent.putExtra("title", "应用市场");
        // resType and isCata are read by ContentCenterResourceActivity, which needs the exact keys
        // and values set here.
        intent.putExtra("resType", 15);
        intent.putExtra("isCata", 0);  // 不是分类的
        startActivity(intent);
    }
    
    @Override
    public String getCataId() {
        return getString(R.string.app_cataid_library);
    }
    
    @Override
    public void injectViews() {
        super.injectViews();
        this.titleView.setText("图书馆");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyLibrary.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyLibrary.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MyLibrary.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MyLibrary.class.getName());
        super.onStop();
    }

}
