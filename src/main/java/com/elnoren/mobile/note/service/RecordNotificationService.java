/*
 * Keeps a notification on screen while this service is running. When the service is created it
 * gets the notification manager, builds a notification on the default channel and puts the service
 * in the foreground with it. When the service is destroyed it cancels that same id. Binding
 * returns null, and onStartCommand defers to the base class.
 */
package com.elnoren.mobile.note.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NotificationChannelInfo;

public class RecordNotificationService extends Service {
    public static final String TAG = "NotificationService";
    /**
     * A string resource id used as a nonzero notification id. notify, startForeground and cancel
     * all use this value, so they all refer to one notification entry.
     */
    public int notificationId = R.string.notification_record_start;
    public NotificationManager notificationManager;

    private void showNotification() {
        Intent intent1 = new Intent(this, RecordNotificationService.class);
        PendingIntent intent = PendingIntent.getActivity(this, 0, intent1, 0);

        Notification notification = new NotificationCompat.Builder(this, NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId())
                .setSmallIcon(R.drawable.ic_launcher_study)
                .setTicker("正在录音")
                .setContentTitle(getString(R.string.app_name_study) + getString(R.string.notification_record_start))
                .setContentText("正在运行")
                .setContentIntent(intent)
                .build();

// Notification ID cannot be 0.
        notificationManager.notify(notificationId, notification);
        // Uses the same id and a null tag as the notify call above, so the foreground notification
        // replaces that entry instead of adding a second one.
        startForeground(R.string.notification_record_start, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before showNotification runs, because that method calls notify on this
        // manager without a null check.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        showNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // notificationManager is only assigned in onCreate, so this check skips cancel when it was
        // never set.
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
