/*
 * Screen that hosts one ResourceHubFragment in fl_container and routes back navigation to it: the
 * back key and swipe-back both first ask the fragment whether it still has an earlier page.
 * onCreate either makes the fragment from the intent extras or, after recreation, recovers the one
 * the fragment manager restored. The lifecycle overrides wrap each super call in tracing begin and
 * end calls and add no other behaviour.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.core.base.lifecycle.helper.BackPressListener;
import app.launch.ResourceHubFragment;

@NBSInstrumented
public class ResourceActivity extends BaseActivity {
    public ResourceHubFragment resourceFragment;
    public NBSTraceUnit traceUnit;

    /**
     * Swipe-back is intercepted while the fragment reports a previous page; resourceFragment is
     * read only when this runs, so onCreate must have assigned it first.
     */
    public BackPressListener previousPageChecker = new BackPressListener() {
        @Override
        public boolean interceptsSwipeBack() {
            return ResourceActivity.getResourceFragment(ResourceActivity.this).hasPrevious();
        }
    };

    public static ResourceHubFragment getResourceFragment(ResourceActivity activity) {
        return activity.resourceFragment;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first claim on back; only when it returns false does super finish
        // the activity.
        if (resourceFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the measured span covers all of creation up to
        // activityCreateEndIns; the analytics event fires on every creation, including recreation.
        NBSTraceEngine.startTracing(ResourceActivity.class.getName());
        MobclickAgent.onEvent(this, "openCollectList");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);

        StatusBarHelper.from(this)
                .setBackPressListener(previousPageChecker);

        // After recreation the fragment manager has already re-attached the old fragment, so it is
        // found by container id; adding another would stack a second fragment in the same
        // container.
        if (savedInstanceState != null) {
            resourceFragment = (ResourceHubFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
        if (resourceFragment == null) {
            // Extras from the launching intent are passed to the fragment factory; getExtras
            // returns null when the intent carries none.
            resourceFragment = ResourceHubFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container, resourceFragment)
                    .commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ResourceActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ResourceActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ResourceActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ResourceActivity.class.getName());
        super.onStop();
    }
}
