/*
 * Screen the Umeng SDK opens for a clicked notification. The SDK delivers the message through
 * onMessage. A non-empty "body" is copied into "message_body", the same intent is redirected to
 * SplashActivity, and this screen finishes. If the body is empty, the screen stays open showing
 * activity_mipush. getPushIntent is a separate helper. It parses message text into a
 * MessageProfile, tags it with the current account's uid, and asks the dispatcher for a target
 * Intent, returning null if any step fails.
 */
package com.elnoren.mobile.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.SplashActivity;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.message.UmengNotifyClickActivity;

import app.push.MessageDispatcher;
import app.push.MessageParser;
import app.cache.store.Logger2;

@NBSInstrumented
public class UmengOffLineActivity extends UmengNotifyClickActivity {
    /**
     * Log tag built from the class name. It is a non-final static, so it can be reassigned.
     */
    public static String TAG = UmengOffLineActivity.class.getName();
    public NBSTraceUnit traceUnit;

    /**
     * 通过自定义消息内容生成跳转Intent
     */
    public Intent getPushIntent(Context context, String body, String title, String text) {
        // Yields null when the text cannot be parsed, and that ends the method with a null result.
        MessageProfile messageProfile = MessageParser.parse(text, true);
        if (messageProfile != null) {
            // Assumes a current account exists. If getCurrentAccount returned null, this line
            // would throw.
            messageProfile.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
            //跳转到指定的Intent
            Intent intent = MessageDispatcher.buildIntent(context, messageProfile);
            if (intent != null) {
                return intent;
            }
        }
        // Reached when parsing fails or the dispatcher builds no intent for the profile.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(UmengOffLineActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipush);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onMessage(Intent intent) {
        // The SDK's own handling runs first, before this method redirects the intent.
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        Logger2.getLogger().info(TAG, body);
        if (!TextUtils.isEmpty(body)) {
            // SplashActivity receives the text under "message_body". The original "body" extra
            // also stays on the reused intent.
            intent.putExtra("message_body", body);
            // Only the target class is changed, so every extra and flag the SDK put on the intent
            // goes along to SplashActivity.
            intent.setClass(this, SplashActivity.class);
            startActivity(intent);
            // Closes this screen so it is not left under SplashActivity in the back stack.
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(UmengOffLineActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UmengOffLineActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UmengOffLineActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UmengOffLineActivity.class.getName());
        super.onStop();
    }
}
