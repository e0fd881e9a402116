package app.todo.sync;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;

import app.base.lifecycle.ActivityLauncher;

/**
 * The notification side of to-do reminders: the channel the alarms post on and the notice itself.
 */
public class ScheduleHelper {

    public static final String CHANNEL_ID = "schedule_remind";

    /**
     * Makes sure the reminder channel exists before an alarm is set or fires.
     */
    public static void prepare(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.schedule_reminder_title), NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts the reminder of a to-do; a tap opens the to-do list. The local id is the notice id, so
     * a to-do has at most one notice.
     */
    public static void notifySchedule(Context context, ScheduleInfo scheduleInfo) {
        prepare(context);
        Intent intent = ActivityLauncher.createIntent(context, ScheduleFragment.class, new Bundle(), false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, scheduleInfo.getCid(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.schedule_reminder_title))
                .setContentText(scheduleInfo.getTitle())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(CHANNEL_ID, scheduleInfo.getCid(), builder.build());
    }
}
