/*
 * Shows an offline download screen with a title and a back button that closes it. A rightward
 * swipe anywhere also closes it, because touches pass through a gesture detector first. finish
 * adds a slide-out animation to every way of leaving. Lifecycle callbacks wrap their super calls
 * with tracing instrumentation.
 */
package com.elnoren.mobile.settings;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity2;
import app.util2.SwipeGestureListener;

@NBSInstrumented
public class RssDownloadActivity extends BaseActivity2 implements View.OnClickListener {

    public TextView tvTitle;
    public Button btnBack;

    public GestureDetector gestureDetector;
    public NBSTraceUnit traceUnit;

    /**
     * Hides the done button, then looks up the back button again, shows it and routes its clicks
     * to onClick; the layout must provide btnBack, tvTitle and btnDone.
     */
    private void injectViews() {
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        tvTitle = findViewById(R.id.tvTitle);
        findViewById(R.id.btnDone).setVisibility(View.GONE);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvTitle.setText("离线下载");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gestures the detector consumes, such as a right swipe, never reach the views;
        // gestureDetector is set in onCreate before any touch arrives.
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the exit animation applies to every close, whether from the
        // back button, the swipe or elsewhere.
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btnBack) {
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RssDownloadActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_download_activity);
        // consumeSwipeRight closes the screen first, then returns the parent's result, which
        // decides whether the touch counts as consumed.
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this) {
            @Override
            public boolean consumeSwipeRight() {
                RssDownloadActivity.this.finish();
                return super.consumeSwipeRight();
            }
        });
        injectViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RssDownloadActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RssDownloadActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RssDownloadActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RssDownloadActivity.class.getName());
        super.onStop();
    }
}
