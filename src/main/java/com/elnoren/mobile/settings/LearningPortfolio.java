/*
 * Reuses the WebAppWebViewer screen as is, but hides its back button and a done button. The done
 * button is still wired to onBackPressed, though it stays hidden unless other code shows it. The
 * lifecycle overrides only forward to the superclass between NBS agent calls keyed by this class
 * name.
 */
package com.elnoren.mobile.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ui.WebAppWebViewer;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 学习档案视图
 */
@NBSInstrumented
public class LearningPortfolio extends WebAppWebViewer {

    public ImageView doneButton;
    public NBSTraceUnit traceUnit;

    /**
     * 初始化控件
     */
    @Override
    public void injectViews() {
        // The base class's view setup runs first, and the changes below then alter what it set up.
        super.injectViews();
        backButton.setVisibility(View.GONE);
        doneButton = (ImageView) findViewById(R.id.btnDone);
        // Removed from the layout, so it takes no clicks until something makes it visible again.
        doneButton.setVisibility(View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Tapping done behaves like the system back key.
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 创建
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(LearningPortfolio.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override below only forwards to super, wrapped in NBS agent calls.
        NBSAppInstrumentation.activityRestartBeginIns(LearningPortfolio.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(LearningPortfolio.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(LearningPortfolio.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(LearningPortfolio.class.getName());
        super.onStop();
    }
}
