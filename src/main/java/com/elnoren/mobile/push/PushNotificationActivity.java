/*
 * Shows a notification's text on a plain screen whose single button closes it. onCreate inflates
 * the layout, turns status-bar light mode off, binds the views, and then fills the text view from
 * the "message" string extra. Each lifecycle override brackets its super call with NBS
 * instrumentation.
 */
package com.elnoren.mobile.push;

import android.os.Bundle;
import android.view.KeyEvent;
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

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;

@NBSInstrumented
public class PushNotificationActivity extends BaseActivity {
    public TextView contentView;
    public Button okButton;
    public NBSTraceUnit traceUnit;

    /**
     * Must run after setContentView. findViewById searches the inflated layout, so if it runs
     * earlier the fields are null and setOnClickListener throws.
     */
    private void initViews() {
        contentView = findViewById(R.id.tvContent);
        okButton = findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket the click so it is traced. finish only
                // schedules the close, so the exit call still runs afterwards.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PushNotificationActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_notification);
        // Passing false turns light mode off for the status bar on this screen.
        StatusBarHelper.from(this).setLightMode(false);
        // Views are bound before the text is read, because contentView is used right below.
        initViews();
        String messageBody = getIntent().getStringExtra("message");
        // If the extra is missing, the text view keeps whatever text the layout defines.
        if (messageBody != null) {
            contentView.setText(messageBody);
        }
        // The create-end mark comes after the message is shown, so the traced span covers filling
        // the text.
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PushNotificationActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PushNotificationActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PushNotificationActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PushNotificationActivity.class.getName());
        super.onStop();
    }
}
