/*
 * Keeps the app at foreground-service priority by posting a persistent notification as soon as the
 * service is created; tapping it opens the lesson activity. onCreate calls
 * showForegroundNotification, which on API 26+ first creates the channel and then calls
 * startForeground with NOTIFICATION_ID. onDestroy takes the service out of the foreground and
 * removes the notification. The service is started only, since onBind returns null.
 */
package com.elnoren.mobile.conferencesw.system;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;

import app.log.DemoLogger;

/**
 * 描述：KeepAppLifeService 后台运行保活的前台系统服务
 */
public class KeepAppLifeService extends Service{
    public final static String TAG = KeepAppLifeService.class.getSimpleName();
    public static final int NOTIFICATION_ID = 10;
    public static final String CHANNEL_ID = "ZALVETO_KEEP_LIFE";
    /**
     * The user-visible channel name in system settings, kept separate from CHANNEL_ID.
     */
    public static final String CHANNEL_NAME = "服务运行中";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showForegroundNotification() {
        // Request code 1 with FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and
        // replaces its extras with this intent's.
        PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 1,
                new Intent(this, LesssonOnlineActivitySw.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder mBuilder =  new Notification.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(contentIntent)
                .setContentText("后台运行中");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mBuilder.setChannelId(CHANNEL_ID);
        }
        // The manager is looked up on each call, so this method does not depend on any field being
        // set.
        NotificationManager mn = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Android8.0 以上需要创建NotificationChannel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // High importance but silent: vibration and sound are turned off before registration.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(false);
            channel.setSound(null,null);
            mn.createNotificationChannel(channel);
        }
        // Must follow channel creation on API 26+, because the built notification refers to
        // CHANNEL_ID.
        startForeground(NOTIFICATION_ID, mBuilder.build());
    }

    @Override
    public void onCreate() {
        DemoLogger.debug(TAG, "onCreate--enter");
        super.onCreate();
        showForegroundNotification();
    }

    @Override
    public void onDestroy() {
        DemoLogger.debug(TAG, "onDestroy--enter");
        // Passing true also removes the notification posted under NOTIFICATION_ID.
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }
}
