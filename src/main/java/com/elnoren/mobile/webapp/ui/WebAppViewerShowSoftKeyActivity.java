/*
 * A lighter web-app host. It builds WebViewerParams from the intent, puts the fragment from
 * create2 into R.id.container, and handles back presses with page history first, then a two-press
 * app exit when the system-back flag is 1. It has no orientation tracking, broadcast receiver,
 * volume routing or back handler, and the only activity result it acts on is a close request.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity2;
import app.base.lifecycle.AppLifecycleManager;
import app.util2.ToastUtils2;

import java.util.Timer;
import java.util.TimerTask;

@NBSInstrumented
public class WebAppViewerShowSoftKeyActivity extends BaseActivity2 {
    public WebViewerParams viewerParams;
    public WebAppViewerFragment fragment;
    /**
     * A cancelled Timer cannot schedule again, so each first exit press replaces this one.
     */
    public Timer exitTimer = new Timer();
    /**
     * Counts back presses inside the two-second window. The timer thread resets it and the main
     * thread increments it.
     */
    public int exitPressCount;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(WebAppViewerShowSoftKeyActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewer);

        // Parcelable params take precedence. The separate url, title and extras values are used
        // only when url is non-empty, and otherwise no fragment is added.
        viewerParams = (WebViewerParams) getIntent().getParcelableExtra("webViewerParams");
        if (viewerParams == null) {
            String url_ctf = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url_ctf)) {
                String extras_ctf = getIntent().getStringExtra("extras");
                String title_ctf = getIntent().getStringExtra("title");
                viewerParams = new WebViewerParams();
                viewerParams.setUrl(url_ctf);
                viewerParams.setTitle(title_ctf);
                viewerParams.setExtras(extras_ctf);
                viewerParams.setUseClientTool(getIntent().getIntExtra("useClientTool", 0));
            }
        }
        if (viewerParams != null) {
            fragment = createFragment();
            this.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public WebAppViewerFragment createFragment() {
        // Unlike the main viewer, this takes no page id and never chooses a downloaded-package
        // page.
        return WebAppViewerFragment.create2(viewerParams);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the goBack flag is honoured. Closing passes the same data up, so a chain of screens
        // can close in turn.
        if (requestCode == 20565) {
            if (data != null) {
                Boolean isClose = data.getBooleanExtra("goBack", false);
                if (isClose) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Page history comes first: the fragment navigates back and the activity stays open.
        if (fragment != null && fragment.hasPrevious()) {
            fragment.onBackPressed();
            return;
        }

        // With the system-back flag at 1, the first press shows a hint and a second press within
        // two seconds exits the app.
        if (this.viewerParams != null && this.viewerParams.getSystemBtnCanBack() == 1) {
            exitPressCount++;
            if (exitPressCount >= 2) {
                AppLifecycleManager.getInstance().exitApp();
                exitPressCount = 0;
            } else {
                ToastUtils2.show(this, R.string.hint_app_exit);
                exitTimer.cancel();
                exitTimer = new Timer();
                // Runs on the timer's own thread and sets the count back to 0 after two seconds.
                exitTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        exitPressCount = 0;
                    }
                }, 2000);
            }
        } else {
            // Without the flag, default back behaviour closes the screen.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key, volume keys included, gets the default handling here.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(WebAppViewerShowSoftKeyActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WebAppViewerShowSoftKeyActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(WebAppViewerShowSoftKeyActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WebAppViewerShowSoftKeyActivity.class.getName());
        super.onStop();
    }
}
