/*
 * Adapts the shared search screen to journal search: the typed keyword is encoded into a fixed web
 * page address, that page opens in WebAppCommonViewer, and this screen then closes. The lifecycle
 * overrides only wrap the base calls with NBS tracing calls.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.search.ui.SearchActivity;
import app.util2.HttpUtils2;

@NBSInstrumented
public class JournalSearchActivity extends SearchActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public void onSearch(String keyword) {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        String turntype = "search";
        // The keyword is encoded with HttpUtils2 before it goes into the sw query parameter;
        // turntype is fixed at search.
        String sw = HttpUtils2.encode(keyword);
        String url = String.format(
                "http://mguide.example/views/guide/zhizhen/mobiletransferpage.jsp?turntype=%s&sw=%s", turntype, sw);
        params.setUrl(url);
        params.setTitle("期刊搜索");
        
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
        // finish() takes the search screen off the stack, so going back from the viewer skips it.
        finish();
    }


    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate, and activityCreateEndIns closes it after every
		// creation step.
		NBSTraceEngine.startTracing(JournalSearchActivity.class.getName());
		// This is assigned before super.onCreate so the value is already in place while the base
		// class's creation runs.
		searchType = 7;
		super.onCreate(savedInstanceState);

		// This runs after super.onCreate; the hint text is the only change from the base search
		// screen.
		keywordInput.setHint(R.string.journal_search);
		NBSAppInstrumentation.activityCreateEndIns();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(JournalSearchActivity.class.getName());
        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(JournalSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(JournalSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(JournalSearchActivity.class.getName());
        super.onStop();
    }
}
