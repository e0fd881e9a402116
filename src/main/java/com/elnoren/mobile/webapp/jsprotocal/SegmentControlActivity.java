/*
 * Shows a web page, whose address comes from the "url" intent extra, inside a WebAppViewerFragment
 * placed in the R.id.fragment1 container. When the activity is recreated, the fragment the manager
 * restored is reused rather than duplicated. String pairs that the fragment emits are handed
 * straight back to it through callClient. The lifecycle overrides wrap their super calls with
 * tracing begin and end hooks.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.webviewer.callback.StringPairListener;

@NBSInstrumented
public class SegmentControlActivity extends BaseActivity {

    public String url;
    public WebAppViewerFragment fragment;

    /**
     * The listener goes through this accessor, so it reads whatever fragment the field holds when
     * a pair arrives.
     */
    public static WebAppViewerFragment getFragment(SegmentControlActivity activity) {
        return activity.fragment;
    }

    private void setupFragment() {
        // These params take effect only when a new fragment is created; a restored fragment keeps
        // the arguments it was first built with.
        WebViewerParams params1 = new WebViewerParams();
        params1.setUrl(url);
        params1.setUseClientTool(1);
        params1.setTitle(" ");
        WebAppViewerFragment restored = (WebAppViewerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment1);
        fragment = restored != null ? restored : WebAppViewerFragment.newInstance(params1);
        // The listener is set on both new and restored fragments, so either is wired to this
        // activity instance. Note that callClient receives the value first and the key second.
        fragment.setStringPairListener(new StringPairListener() {
            @Override
            public void onStringPair(String key, String value) {
                getFragment(SegmentControlActivity.this).callClient(value, key);
            }
        });
        // Added only when the manager has not already restored a fragment into R.id.fragment1.
        if (restored == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment1, fragment).commit();
        }
    }

    public NBSTraceUnit traceUnit;
    @Override
    public void onCreate(Bundle icicle) {
        // Tracing starts before super.onCreate and ends after setupFragment, so the span covers
        // layout inflation and fragment setup.
        NBSTraceEngine.startTracing(SegmentControlActivity.class.getName());
        super.onCreate(icicle);
        // The layout must be set before setupFragment so that the R.id.fragment1 container exists
        // for the add transaction, and url must be read first because the params copy it.
        setContentView(R.layout.activity_book_reader_rank);
        url = getIntent().getStringExtra("url");
        setupFragment();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // onRestart, onResume and onStart follow the same pattern, with a tracing hook on each
        // side of the super call.
        NBSAppInstrumentation.activityRestartBeginIns(SegmentControlActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SegmentControlActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SegmentControlActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Only a stop notice is sent here; there is no end hook after super.onStop.
        NBSApplicationStateMonitor.getInstance().activityStopped(SegmentControlActivity.class.getName());
        super.onStop();
    }
}
