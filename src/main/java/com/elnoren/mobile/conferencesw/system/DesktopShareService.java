/*
 * Extends the RTC engine's desktop-sharing service and supplies the foreground notification that
 * keeps screen sharing running. onCreate fetches the NotificationManager before the base class is
 * created. showForegroundNotification builds a notification that brings the lesson screen back and
 * promotes the service with NOTIFICATION_ID. onDestroy cancels that same ID after the base
 * teardown. On API 26+ showForegroundNotification dereferences the manager field, so it depends on
 * onCreate having assigned it first.
 */
package com.elnoren.mobile.conferencesw.system;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.zalveto.rtcengine.service.ZalveToDesktopService;

/**
 * 描述：DesktopShareService 后台运行桌面共享功能的前台系统服务
 */
@NBSInstrumented
public class DesktopShareService extends ZalveToDesktopService{
    /**
     * Used by both startForeground and cancel. It differs from the keep-alive service's ID 10, so
     * posting one notification does not replace the other.
     */
    public static final int NOTIFICATION_ID = 111;
    /**
     * On API 26+ this string is both the channel ID and the channel name shown to the user.
     */
    public static final String CHANNEL_ID = "ZALVETO_DESK_SHARE";
    public NotificationManager notificationManager;

    // 显示桌面共享的前台通知
    @Override
    public void showForegroundNotification(){
        Intent intent = new Intent(this, LesssonOnlineActivitySw.class);
        intent.putExtra("fromPop", true);
        // REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking
        // a new copy. NEW_TASK is needed because the launch comes from outside an activity, and
        // the activity can read the fromPop extra as true.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,0);
        Notification.Builder mBuilder =  new Notification.Builder(getApplicationContext())
                .setLargeIcon(NBSBitmapFactoryInstrumentation.decodeResource(getResources(),R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .setContentText("桌面共享中......")
                .setWhen(System.currentTimeMillis());
        // setChannelId exists only from API 26; on older versions the notification is built
        // without a channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mBuilder.setChannelId(CHANNEL_ID);
        }
        // Android8.0 以上需要创建NotificationChannel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel is created every time showForegroundNotification() runs; re-creating an
            // existing channel ID does not change its user-adjusted settings.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            // The channel is registered at high importance, but vibration and sound are switched
            // off, so the notification appears without alerting the user.
            channel.enableVibration(false);
            channel.setSound(null,null);
            notificationManager.createNotificationChannel(channel);
        }
        // Posts the notification and marks the service foreground in one call.
        startForeground(NOTIFICATION_ID, mBuilder.build());
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate() so the manager already exists if the base class calls
        // showForegroundNotification() during its own creation.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips the cancel when no manager was obtained, so teardown cannot throw here.
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }


}
