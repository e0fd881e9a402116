/*
 * Hosts a reply editor fragment over a tappable backdrop, and picks the keyboard's starting state
 * from the "inputType" value in the launching intent's "args" bundle. onCreate builds the fragment
 * from that bundle, adds it to the container and registers the activity as its callback. Tapping
 * the backdrop forwards a back press to the fragment and hides the backdrop. When the fragment
 * reports through onResult, the activity removes it, hides the backdrop and runs its own back
 * handling. Closing plays no exit transition.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.main.base.statusbar.StatusBarUtil;
import group.topic.detail.BaseReplyEditorFragment;
import group.topic.detail.GroupReplyFragment;

@NBSInstrumented

/**
 * 回复帖子的页面跳转Activity
 */
public class TopicVideoEditorActivity extends BaseActivity implements BaseReplyEditorFragment.EditorCallback {

    /**
     * Set in onCreate and cleared to null in onResult after removal, so the backdrop listener and
     * onResult check it before use.
     */
    private GroupReplyFragment fragment;
    private View replyBg;

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the window transition when the editor closes.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TopicVideoEditorActivity.class.getName());
        // Expects the launching intent to carry an "args" bundle; its "inputType" picks the
        // keyboard state, and the whole bundle is handed to the fragment.
        Bundle args = getIntent().getBundleExtra("args");
        int inputType = args.getInt("inputType");
        // inputType 1 starts with the keyboard hidden; any other value, including a missing key
        // read as 0, shows it. In both cases the window resizes to make room for the keyboard.
        if (inputType == 1) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // The soft-input mode is set before super.onCreate and setContentView, so the window
        // already has it when the layout is built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_video_editor);

        StatusBarHelper.from(this).setEnabled(false);
        fragment = GroupReplyFragment.newInstance(args);
        // commit() runs later on the main thread, so the fragment attaches afterwards; the
        // callback is set on the instance right away and does not wait for the attach.
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
        if (fragment != null) {
            fragment.setCallback(this);
        }
        replyBg = findViewById(R.id.reply_bg);
        replyBg.setVisibility(View.VISIBLE);
        replyBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (fragment != null) {
                    fragment.onBackPressed();
                }
                if (replyBg != null) {
                    replyBg.setVisibility(View.GONE);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        StatusBarUtil.setStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.night_float_color), false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void setProgressVisibility(int i) {
    }

    /**
     * Called by the fragment when the editor is done. commitAllowingStateLoss lets the removal go
     * through even after state has been saved. The reference is then cleared so the backdrop
     * listener skips it, and the activity closes through the normal back path.
     */
    @Override
    public void onResult(Bundle data) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        fragment = null;
        if (replyBg != null) {
            replyBg.setVisibility(View.GONE);
        }
        onBackPressed();
    }

    @Override
    public void setAnonymous(boolean anonymous) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private NBSTraceUnit _nbs_trace;

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(TopicVideoEditorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TopicVideoEditorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TopicVideoEditorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TopicVideoEditorActivity.class.getName());
        super.onStop();
    }
}
