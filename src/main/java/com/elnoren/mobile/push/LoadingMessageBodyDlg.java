/*
 * Shows one message, passed in the launching intent, on a swipe-back screen. onCreate reads a
 * MessageProfile from the "pushMessage" extra and gives it to a MessageDetailView. That view's
 * close callback ends the activity. Each lifecycle override wraps its super call in NBS tracing or
 * state-monitor calls, and the create-end mark is placed after the detail view has been set up.
 */
package com.elnoren.mobile.push;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.messagecenter.list.MessageDetailView;
import app.swipeback.SwipeBackActivity;

@NBSInstrumented
public class LoadingMessageBodyDlg extends SwipeBackActivity {
    /**
     * Holds the profile read from the intent. If the extra is absent it is null, and it is passed
     * to showMessage unchanged.
     */
    public MessageProfile messageProfile;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(LoadingMessageBodyDlg.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_message_body_dlg);
        // The extra must have been stored as a MessageProfile. Any other Serializable type makes
        // this cast throw ClassCastException.
        messageProfile = (MessageProfile) getIntent().getSerializableExtra("pushMessage");
        MessageDetailView messageDetailView = new MessageDetailView(this);
        // The callback is registered before showMessage, so a close reported while the message is
        // shown already finishes this screen.
        messageDetailView.setLoaderCallback(new MessageDetailView.LoaderCallback() {
            @Override
            public void onClose() {
                finish();
            }
        });
        messageDetailView.showMessage(messageProfile);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(LoadingMessageBodyDlg.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(LoadingMessageBodyDlg.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told before super.onStart and the start-end mark comes after it, so
        // the start is measured around the framework call.
        NBSApplicationStateMonitor.getInstance().activityStarted(LoadingMessageBodyDlg.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Stopping is reported before the super call, and no end mark follows it.
        NBSApplicationStateMonitor.getInstance().activityStopped(LoadingMessageBodyDlg.class.getName());
        super.onStop();
    }

}
