/*
 * Hosts MyInfoFragment in a generic fragment container layout and adds tracing instrumentation
 * around each lifecycle callback. onCreate sets the layout, then replaces the container's content
 * with a new fragment instance. setStatusBarColor is overridden with an empty body, so the
 * superclass version does not run for this activity.
 */
package com.elnoren.study.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.mine.info.MyInfoFragment;
import app.base.lifecycle.BaseActivity;

/**
 * 我的信息页面
 */
@NBSInstrumented
public class MyInfoActivity extends BaseActivity {

    public NBSTraceUnit traceUnit;

    @Override
    public void setStatusBarColor() {
        // 禁用默认的状态栏设置
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing begins before super.onCreate and ends after the transaction is committed. commit
        // only schedules the transaction, so the fragment's own creation happens after
        // activityCreateEndIns.
        NBSTraceEngine.startTracing(MyInfoActivity.class.getName());
        super.onCreate(savedInstanceState);
        
        // 设置内容视图
        setContentView(R.layout.activity_fragment);
        
        // 加载MyInfoFragment
        MyInfoFragment fragment = MyInfoFragment.newInstance();
        // replace runs on every onCreate, including recreation from saved state, so a restored
        // fragment in the container is swapped for a fresh one. The container id comes from the
        // ocr module's R class, and activity_fragment must contain a view with that id.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.elnoren.ocr.R.id.fragment_container, fragment)
                .commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates to the superclass; key handling is unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The restart, resume and start overrides each put a begin or monitor call before super
        // and an end call after it.
        NBSAppInstrumentation.activityRestartBeginIns(MyInfoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyInfoActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MyInfoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Stopping only notifies the state monitor; no end marker follows.
        NBSApplicationStateMonitor.getInstance().activityStopped(MyInfoActivity.class.getName());
        super.onStop();
    }
}
