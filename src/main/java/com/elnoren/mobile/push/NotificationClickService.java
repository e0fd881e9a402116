/*
 * Background service that reads a "customMessage" string from each queued intent and passes it to
 * the push message handler. Null intents and empty or missing messages are dropped without any
 * action.
 */
package com.elnoren.mobile.push;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.push.PushMessageHandler;

public class NotificationClickService extends IntentService {

    public NotificationClickService() {
        // The platform creates services through the no-argument constructor. This one supplies the
        // name IntentService gives its worker thread.
        this("umengService");
    }

    public NotificationClickService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            String customMessage = intent.getStringExtra("customMessage");
            if (!TextUtils.isEmpty(customMessage)) {
                // Only the service context and the raw message text are supplied. The two middle
                // arguments are passed as null.
                PushMessageHandler.getInstance().onMessageWithExtras(this, null, null, customMessage);
            }
        }
    }
}
