/*
 * Shows a single recommend page in its own screen. onCreate sets the layout, wires the toolbar and
 * places a MainPageMicroReadFragment built with Params(0) into the container. The toolbar's left
 * action goes back through onBackPressed, and start can launch the screen from any Context. The
 * remaining lifecycle overrides hand off to the base class, wrapped in NBS tracing calls that mark
 * the start and end of each step.
 */
package com.elnoren.mobile.study.home.mainpage2.microread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;

/**
 * 阅读频道Activity
 */
@NBSInstrumented
public class MicroReadActivity extends BaseActivity implements CToolbar.OnActionClickListener {

    public CToolbar toolbar;

    private void showRecommendFragment() {
        toolbar.setTitle(R.string.string_home_recommend);
        MainPageMicroReadFragment fragment = MainPageMicroReadFragment.createWithParams(new MainPageMicroReadFragment.Params(0));
        // replace, not add, keeps at most one fragment in fl_container; commitAllowingStateLoss
        // still commits after the state has been saved, where commit would throw, at the price of
        // the change being lost if that saved state is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(this);
    }

    @Override
    public void onActionClick(CToolbar toolbar, View v) {
        // Only the left action is handled; clicks on any other toolbar view do nothing.
        if (v == toolbar.getLeftAction()) {
            //点击左侧按钮，关闭页面
            onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MicroReadActivity.class.getName());
        super.onCreate(savedInstanceState);


        // The layout must be set before initToolbar, because findViewById searches it, and the
        // toolbar must exist before showRecommendFragment sets its title.
        setContentView(R.layout.activity_main_micro_read);
        initToolbar();
        showRecommendFragment();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MicroReadActivity.class);
        // A non-Activity Context such as the Application has no task to start into, so Android
        // requires FLAG_ACTIVITY_NEW_TASK there; from an Activity the new screen simply joins the
        // caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MicroReadActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MicroReadActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MicroReadActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MicroReadActivity.class.getName());
        super.onStop();
    }

}
