/*
 * Receives pass-through push messages from the Umeng SDK, logs the "body" extra, and forwards any
 * non-empty body to the app-wide message dispatcher.
 */
package com.elnoren.mobile.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.message.UmengMessageService;

import app.push.MessageDispatcher;
import app.push.MessageListener;
import app.cache.store.Logger2;

public class UmengNotificationService extends UmengMessageService {
    /**
     * Set again from the dispatcher singleton on every delivered message. Nothing else in this
     * class assigns it.
     */
    public MessageListener pushListener;

    @Override
    public void onMessage(Context context, Intent intent) {
        // The intent is dereferenced without a null check.
        String body = intent.getStringExtra("body");
        Logger2.getLogger().info("AppApplication", "透传=消息服务：-------->  " + body);
        if (!TextUtils.isEmpty(body)) {
            pushListener = MessageDispatcher.getInstance();
            if (pushListener != null) {
                pushListener.onMessage(context, body);
            }
        }
    }
}
