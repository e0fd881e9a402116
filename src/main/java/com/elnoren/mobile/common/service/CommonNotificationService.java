/*
 * Runs a started service that keeps one notification on screen and puts itself in the foreground
 * with it. Callers use start, which packs the title, content, channel id and an optional
 * PendingIntent into the Intent extras. onStartCommand stores those extras and showNotification
 * builds the notification from them, so each new start replaces the shown text. stop ends the
 * service and onDestroy cancels the notification. showNotification relies on onCreate having set
 * notificationManager.
 */
package com.elnoren.mobile.common.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NotificationChannelInfo;

import app.util2.CommonUtils2;

/**
* App常驻通知栏管理
*/
public class CommonNotificationService extends Service {

    //常驻通知栏标志
    public int notificationId = R.string.notification_record_start;
    /**
     * Set in onCreate and null-checked in onDestroy.
     */
    public NotificationManager notificationManager;
    /**
     * Extras of the latest start Intent; when an Intent arrives as null, the extras of the
     * previous start are kept.
     */
    public Bundle extras;
    /**
     * Extra keys shared by start and showNotification; both sides must use the same names.
     */
    public static final String TITLE_KEY = "title";
    public static final String CONTENT_KEY = "content";
    public static final String PENDING_INTENT_KEY = "PendingIntent";
    public static final String CHANNEL_ID_KEY = "CHANNEL_ID";

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Started-only service, so binding is not supported.
        return null;
    }

    private void showNotification() {
        String title = getString(R.string.app_name_study)+ "正在运行";
        String tickerText = title;
        String content = tickerText;
        PendingIntent pendingIntent = null;
        String channelId = null;
        // When extras exist, each value replaces the default even if its key is missing, so title
        // and content can become null.
        if (extras != null) {
            title = extras.getString(TITLE_KEY);
            content = extras.getString(CONTENT_KEY);
            pendingIntent = extras.getParcelable(PENDING_INTENT_KEY);
            channelId = extras.getString(CHANNEL_ID_KEY);
        }

        // With no channel id supplied, the notification goes to the default channel,
        // CHANNEL_M5_DEFAULT.
        if (channelId ==null){
            channelId = NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId();
        }

        // Channels exist only from API 26. Creating a channel again with an existing id leaves its
        // importance and sound as first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel's display name is the notification title.
            String channelName =title;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableVibration(false);
            // A null sound makes the channel silent even though it has IMPORTANCE_HIGH.
            notificationChannel.setSound(null,null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }

        Notification notification = new NotificationCompat.Builder(this,channelId)
                .setSmallIcon(R.drawable.ic_launcher_study)
                .setTicker(content)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setAutoCancel(true)
                .build();
        // The assignment replaces every flag set by the builder with FLAG_NO_CLEAR alone, so a
        // clear-all action leaves the notification in place.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(notificationId, notification);
        // startForeground uses the same id as notify, so both refer to one notification entry.
        startForeground(notificationId,notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            extras = intent.getExtras();
        }
        // The superclass result decides the restart policy; the notification is shown again on
        // every start command.
        int result = super.onStartCommand(intent, flags, startId);
        showNotification();
        return result;
    }

    public static void start(Context mContext, String title, String content, String channelId, PendingIntent pendingIntent) {
        // Starts nothing when CommonUtils2.isActivityDestroyed reports true for the context.
        if (CommonUtils2.isActivityDestroyed(mContext)){
            return;
        }
        Intent intent = new Intent(mContext, CommonNotificationService.class);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(CONTENT_KEY, content);
        // A null channelId is still put into the Intent, and showNotification then falls back to
        // the default channel.
        intent.putExtra(CHANNEL_ID_KEY, channelId);
        if (pendingIntent != null) {
            intent.putExtra(PENDING_INTENT_KEY, pendingIntent);
        }
        mContext.startService(intent);
    }

    public static void stop(Context mContext) {
        if (CommonUtils2.isActivityDestroyed(mContext)){
            return;
        }
        Intent intent = new Intent(mContext, CommonNotificationService.class);
        mContext.stopService(intent);
    }
}
