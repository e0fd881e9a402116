/*
 * Opens a quiz page described by a TestItem in the WebAppViewerActivity shell. onCreate reads the
 * TestItem from the "testItem" extra, sets portrait orientation for orientation 1 and landscape
 * otherwise, builds WebViewerParams from the item's URL and toolbar type, and writes them back
 * into the intent as "webViewerParams" before calling super.onCreate. createFragment builds the
 * page fragment from the same params. The lifecycle overrides only wrap the base calls with NBS
 * tracing calls.
 */
package com.elnoren.mobile.player.course;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.player.course.model.TestItem;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 展示课程测验的web页面
 */

@NBSInstrumented
public class CourseVideoWebActivity extends WebAppViewerActivity {
    public TestItem testItem;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CourseVideoWebActivity.class.getName());
        // Expects the launching intent to carry a TestItem under the "testItem" key.
        testItem = getIntent().getParcelableExtra("testItem");
        if (testItem.getOrientation() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        String url = testItem.getUrl();
        viewerParams = new WebViewerParams();
        viewerParams.setUrl(url);
        // The client tool flag is 0 only for toolbar type 0 and 1 for every other type.
        if (testItem.getToolbarType() == 0) {
            viewerParams.setUseClientTool(0);
        } else {
            viewerParams.setUseClientTool(1);
        }
        viewerParams.setToolbarType(testItem.getToolbarType());
        // The params are put into the intent before super.onCreate runs, so the base activity
        // reads them during creation.
        getIntent().putExtra("webViewerParams", viewerParams);
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }
    @Override
    public WebAppViewerFragment createFragment() {
        // Uses the viewerParams filled in onCreate, so this must run after that step.
        return WebAppViewerFragment.create2(viewerParams);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CourseVideoWebActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CourseVideoWebActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CourseVideoWebActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CourseVideoWebActivity.class.getName());
        super.onStop();
    }
}
