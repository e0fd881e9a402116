// Stand-in for Umeng push's com.umeng.message.UmengMessageHandler (handles received messages).
// A notification message shows the notification getNotification builds, when it builds one.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Notification notification = getNotification(context, msg);
        if (notification == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(msg.msg_id != null ? msg.msg_id.hashCode() : 0, notification);
        }
    }

    /**
     * Builds the notification for a message; null when the app sets no style of its own.
     */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
