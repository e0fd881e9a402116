/*
 * Full-screen reminder that tells the user how many minutes they have studied in a row. It offers
 * one button that sends the whole task to the back and one that only closes the reminder. On
 * creation it re-reads the shared config and finishes at once if the feature is off or no duration
 * is set, so callers can launch it without checking first. The back key is ignored, so the two
 * buttons are the only way out. Each lifecycle method is wrapped in begin/end tracing calls around
 * super.
 */
package com.elnoren.mobile.study.app;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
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
import app.util2.DensityUtils;
import app.zenvario.config.ZenvaRioConfig;

import java.util.concurrent.TimeUnit;

@NBSInstrumented
public class ZenvaRioWarningActivity extends BaseActivity {

    public TextView tipsText;
    public TextView stopButton;
    public TextView continueButton;
    public NBSTraceUnit traceUnit;

    @Override
    public int getBaseStatusBarColor() {
        // A transparent status bar, combined with the layout-fullscreen flags set in onCreate on
        // API 23 and above, lets the layout draw behind it.
        return Color.TRANSPARENT;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracing(ZenvaRioWarningActivity.class.getName());
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        StatusBarHelper.with(this).setStatusBarDarkFont(false);
        setContentView(R.layout.activity_anti_addiction_warning);
        tipsText = findViewById(R.id.tv_tips);
        stopButton = findViewById(R.id.tv_stop);
        // clickListener is a field initializer, so it is already assigned by the time onCreate
        // runs.
        stopButton.setOnClickListener(clickListener);
        continueButton = findViewById(R.id.tv_continue);
        continueButton.setOnClickListener(clickListener);
        ZenvaRioConfig config = ZenvaRioConfig.getInstance();
        // Views are bound before this check, so an early finish still leaves every field valid.
        if (!config.isEnabled(this)) {
            //防沉迷功能未开启
            finish();
            // Every return path from onCreate closes the creation trace, including both early
            // exits.
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        long learned = config.getStudyDuration(this);
        if (learned <= 0) {
            //防沉迷学习时间未设置
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        showLearnedMinutes(learned);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        //不响应物理返回键
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void showLearnedMinutes(long millis) {
        // Minutes are truncated, not rounded: 5,430,000 ms gives 90. A space on each side sets the
        // number apart from the surrounding text.
        String learnedTime = " " + TimeUnit.MILLISECONDS.toMinutes(millis) + " ";
        SpannableString spannableString = new SpannableString(learnedTime);
        // 18 sp in pixels, applied together with bold over the padded number only; the text before
        // and after keeps the TextView's own style.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DensityUtils.sp2px(this, 18.0F));
        spannableString.setSpan(sizeSpan, 0, learnedTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(styleSpan, 0, learnedTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("你已连续学习").append(spannableString).append("分钟，请注意用眼健康，适当休息，合理安排学习时间");
        tipsText.setText(builder);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            switch (v.getId()) {
                case R.id.tv_stop:
                    // Passing true moves the task back even when this is not its root activity.
                    // finish then removes the reminder, so it is gone when the task returns.
                    moveTaskToBack(true);
                    finish();
                    break;
                case R.id.tv_continue:
                    // Closes only this screen, returning to whatever was underneath.
                    finish();
                    break;
                default:
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ZenvaRioWarningActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ZenvaRioWarningActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    public void onStart() {
        // Reports the start to the state monitor before super runs, mirroring onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(ZenvaRioWarningActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();

    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ZenvaRioWarningActivity.class.getName());
        super.onStop();

    }
}
