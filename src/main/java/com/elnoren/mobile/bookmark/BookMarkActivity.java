/*
 * Shows a bookmark screen by loading the layout and placing a new BookOrderFragment into its
 * rlContainer view during onCreate. Each overridden lifecycle method calls the matching base-class
 * method, with tracing calls before and/or after it. Only onCreate does its own work; onKeyDown
 * just returns the base result.
 */
package com.elnoren.mobile.bookmark;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.elnoren.mobile.bookmark.BookOrderFragment;
import app.swipeback.BaseActivity2;

@NBSInstrumented
public class BookMarkActivity extends BaseActivity2 {

    /**
     * Set only in onCreate, so it stays null until the activity has been created; any outside code
     * reading it earlier gets null.
     */
    public BookOrderFragment bookMarkFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and is closed by activityCreateEndIns as the last
        // step, so the measured span covers base setup, layout inflation and the fragment
        // transaction.
        NBSTraceEngine.startTracing(BookMarkActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadcenter);
        bookMarkFragment =new BookOrderFragment();
        // replace removes whatever fragment already sits in rlContainer, and savedInstanceState is
        // not checked, so a recreated activity shows a freshly built fragment rather than one
        // restored by the framework.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.rlContainer, bookMarkFragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The begin and end calls bracket super.onRestart, so the recorded interval is the
        // base-class restart work alone.
        NBSAppInstrumentation.activityRestartBeginIns(BookMarkActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BookMarkActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BookMarkActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Unlike onStart, no end call follows super here; the stop is only reported to the state
        // monitor before the base class runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(BookMarkActivity.class.getName());
        super.onStop();
    }

}
