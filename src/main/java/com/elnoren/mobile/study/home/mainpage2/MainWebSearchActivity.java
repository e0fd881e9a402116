/*
 * Opens a web page for search in the shared web-viewer activity. start packs a title and URL,
 * together with fixed client-tool and toolbar settings, into WebViewerParams and launches the
 * activity with them. The lifecycle overrides only add tracing calls around the superclass
 * behavior.
 */
package com.elnoren.mobile.study.home.mainpage2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MainWebSearchActivity extends WebAppCommonViewer {

    /**
     * Builds the launch intent and starts it with the caller's context.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, MainWebSearchActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setToolbarType(2);
        params.setTitle(title);
        params.setUrl(url);
        // The parameters go under the "webViewerParams" extra, the key this call site uses for the
        // viewer's launch parameters.
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates key handling to the web viewer unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the creation work is inside the traced
        // span.
        NBSTraceEngine.startTracing(MainWebSearchActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MainWebSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    public NBSTraceUnit _nbs_trace;
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MainWebSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MainWebSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MainWebSearchActivity.class.getName());
        super.onStop();
    }
}
