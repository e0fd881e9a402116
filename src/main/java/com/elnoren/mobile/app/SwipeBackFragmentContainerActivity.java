/*
 * Works like the plain fragment container, with one difference: it registers a status bar
 * back-press listener that intercepts swipe-back. The Fragment named by the Intent's "fragment"
 * extra is built reflectively in onCreate, and a fragment restored from saved state replaces it
 * when present. The shared fragment field then lets onBackPressed give a BackHandler fragment the
 * first chance to consume back presses. The remaining overrides only bracket the superclass
 * lifecycle calls with tracing calls.
 */
package com.elnoren.mobile.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.helper.BackPressListener;
import app.core.base.lifecycle.statusbar.StatusBarHelper;

/**
 * 用Fragment实现的可以返回处理透传的back事件的容器Activity。
 * 使用方法Fragment须为BackHandler实例。
 */
@Deprecated
@NBSInstrumented
public class SwipeBackFragmentContainerActivity extends BaseActivity {

    /**
     * Holds the hosted fragment. After a restore it is the FragmentManager's recreated instance,
     * so back presses reach the fragment actually on screen.
     */
    public Fragment fragment;

    /**
     * The empty branch means the fragment handled the press. A null fragment or one that is not a
     * BackHandler always falls through to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        // 既然下游没拦截，再让上游拦截。
        if (fragment instanceof BackHandler && ((BackHandler) fragment).onBackPressed()) {

        } else {
            super.onBackPressed();
        }
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fragment_container);
        // The listener answers true for every interceptsSwipeBack query. How StatusBarHelper acts
        // on that answer is decided inside the helper.
        StatusBarHelper.with(this).setBackPressListener(new BackPressListener() {
            @Override
            public boolean interceptsSwipeBack() {
                return true;
            }
        });

        String fragmentName = this.getIntent().getStringExtra("fragment");
        // Reflection failures of any kind are caught, including a missing extra passed to
        // Class.forName, a wrong type, or no usable constructor. Any of them leaves fragment null.
        try {
            fragment = (Fragment) Class.forName(fragmentName).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Finishes immediately when nothing could be built. It still closes the create trace
        // before returning.
        if (fragment == null) {
            this.finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // Asks the FragmentManager only when saved state exists. On a fresh launch restored is
        // null, so the new instance is added below.
        Fragment restored = savedInstanceState == null ? null : this.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (restored != null) {
            fragment = restored;
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // Passes the whole extras Bundle, the "fragment" key included, to the fragment as its
        // arguments.
        Bundle bundle = this.getIntent().getExtras();
        fragment.setArguments(bundle);

        this.getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
