/*
 * Lets the user pick between reply mode and comment mode, and hands the choice back to the calling
 * screen as a result. The starting mode comes in the "replyMode" intent extra and is drawn by
 * updateModeIcons. It is then kept in the replyMode field as "1" for reply or "0" for comment. Row
 * clicks switch that field, and onBackPressed returns it with RESULT_OK under the same extra name.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.util2.ToastUtils2;

@NBSInstrumented
public class NoticeReplyModeActivity extends BaseActivity implements View.OnClickListener {
    public ImageView replyIcon;//回复按钮
    public ImageView commentIcon;//评论按钮
    public NBSTraceUnit traceUnit;

    public String replyMode = "0";

    /**
     * @param isReply true：回复   false：评论
     */
    private void updateModeIcons(boolean isReply) {
        // Only the selected row shows the check drawable. Resource id 0 clears the other icon, so
        // exactly one of the two images is visible after each call.
        replyIcon.setImageResource(isReply ? R.drawable.ic_notice_reply_mode : 0);
        commentIcon.setImageResource(isReply ? 0 : R.drawable.ic_notice_reply_mode);

        // The field is written here, so any change of mode must go through this method to keep the
        // icons and the value in step.
        this.replyMode = isReply ? "1" : "0";
    }

    private void initViews() {
        TextView tvBack = (TextView) findViewById(R.id.tvBack);
        TextView tvFinish = (TextView) findViewById(R.id.tvFinish);
        View replyLayout = findViewById(R.id.rl_reply);
        View commentLayout = findViewById(R.id.rl_comment);
        replyIcon = (ImageView) findViewById(R.id.iv_reply);
        commentIcon = (ImageView) findViewById(R.id.iv_comment);

        tvBack.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);

        // The finish button is wired but hidden, so of the two title buttons only the back text
        // reaches onBackPressed.
        tvFinish.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK, so the caller receives a mode on every back press, even when
        // nothing changed.
        Intent intent = new Intent();
        intent.putExtra("replyMode", replyMode);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // The icon update and toast happen only on a real change. For example, with replyMode "1",
        // a tap on rl_reply does nothing.
        if (view.getId() == R.id.rl_reply) {
            if ("0".equals(replyMode)) {
                updateModeIcons(true);
                ToastUtils2.show(this, R.string.notice_letter_mode_success);
            }
        } else if (view.getId() == R.id.rl_comment) {
            if ("1".equals(replyMode)) {
                updateModeIcons(false);
                ToastUtils2.show(this, R.string.notice_letter_mode_success);
            }
        } else if (view.getId() == R.id.tvBack) {
            onBackPressed();
        } else if (view.getId() == R.id.tvFinish) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NoticeReplyModeActivity.class.getName());//记录当前的activity名称
        super.onCreate(savedInstanceState);
        StatusBarHelper.of(this)
                .setLightMode(false);
        setContentView(R.layout.activity_notice_reply_mode);
        initViews();
        // A missing extra gives null here. The next line maps anything but "1" to comment mode,
        // and updateModeIcons rewrites the field to "0", so replyMode is never left null.
        replyMode = getIntent().getStringExtra("replyMode");
        updateModeIcons("1".equals(replyMode));
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        // Lifecycle overrides only wrap the superclass calls in begin and end instrumentation
        // calls named after this class.
        NBSAppInstrumentation.activityRestartBeginIns(NoticeReplyModeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NoticeReplyModeActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NoticeReplyModeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NoticeReplyModeActivity.class.getName());
        super.onStop();
    }
}
