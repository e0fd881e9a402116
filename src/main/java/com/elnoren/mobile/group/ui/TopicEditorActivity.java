/*
 * Hosts a TopicEditorFragment in its own activity, passing it the "args" bundle from the launching
 * intent and using that bundle's inputType to choose whether the soft keyboard starts hidden or
 * shown. Back goes to the fragment, which is asked to finish with a cancelled result, and the
 * activity closes with no transition animation. The remaining lifecycle overrides only wrap the
 * superclass calls with instrumentation begin and end hooks.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import group.topic.detail.TopicEditorFragment;

@NBSInstrumented
public class TopicEditorActivity extends BaseActivity {
    /**
     * Either the fragment restored in the container or a newly created one; onBackPressed depends
     * on it being non-null once onCreate has run.
     */
    public TopicEditorFragment fragment;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off the exit animation, and the call has to come right after finish
        // to take effect.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // Hands back to the fragment with RESULT_CANCELED and null data instead of the default
            // back handling.
            fragment.finishWithResult(RESULT_CANCELED, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TopicEditorActivity.class.getName());
        // The launching intent must carry an "args" bundle, because getInt below is called on it
        // directly.
        Bundle args = getIntent().getBundleExtra("args");
        // inputType 1 keeps the keyboard hidden on entry; any other value, including a missing key
        // read as 0, shows it. Both branches resize the window to make room for the keyboard.
        if (args.getInt("inputType") == 1) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_editor);
        StatusBarHelper.with(this).setDarkMode(false);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up rather than built again.
        if (savedInstanceState != null) {
            fragment = (TopicEditorFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        }
        if (fragment == null) {
            fragment = TopicEditorFragment.newInstance(args);
            // The fragment is added only when none was restored with a recreated activity.
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(TopicEditorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TopicEditorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TopicEditorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TopicEditorActivity.class.getName());
        super.onStop();
    }
}
