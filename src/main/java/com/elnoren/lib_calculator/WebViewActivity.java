/*
 * Hosts one WebView that loads a keyboard page bundled in the app's assets. Each lifecycle
 * callback is bracketed by NBS agent calls around the super call.
 */
package com.elnoren.lib_calculator;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class WebViewActivity extends AppCompatActivity {


    public WebView webView;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Started before super.onCreate and paired with activityCreateEndIns at the end, so the
        // trace covers the whole creation.
        NBSTraceEngine.startTracing(WebViewActivity.class.getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_cal_activity_webview);

        // The lookup must come after setContentView; before it, the layout is not inflated and the
        // result would be null.
        webView = findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/lib_cal_keyboard/number.html");

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(WebViewActivity.class.getName());
        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go straight to the default activity handling; nothing here sends back presses to
        // the WebView's history.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WebViewActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    public void onStart() {
        // The state monitor is told before super.onStart, while the end mark is recorded after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(WebViewActivity.class.getName());
        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WebViewActivity.class.getName());
        super.onStop();
    }
}
