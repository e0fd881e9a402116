package com.elnoren.mobile.office;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.RemindInfo;

import app.office.attendance.RemindRepository;
import app.punch.quick.PunchRemindAlarm;

/**
 * Fires at a punch reminder's alarm (PunchRemindAlarm puts the reminder or clock id in
 * "remindId"): posts the reminder while it is switched on, then sets its next alarm.
 */
public class RemindAlarmReceiver extends BroadcastReceiver {

    public static final String CHANNEL_ID = "punch_remind";

    @Override
    public void onReceive(Context context, Intent intent) {
        long remindId = intent.getLongExtra("remindId", -1);
        if (remindId == -1) {
            return;
        }
        RemindInfo remindInfo = RemindRepository.getInstance(context).getRemindInfoForUser(remindId);
        if (remindInfo == null) {
            return;
        }
        if (remindInfo.getOpen() == 1) {
            notifyRemind(context, remindInfo, (int) remindId);
        }
        RemindInfo next = PunchRemindAlarm.computeNextRemindTime(true, context, remindInfo);
        if (next != null) {
            RemindRepository.getInstance(context).saveRemindInfo(next);
        }
    }

    private void notifyRemind(Context context, RemindInfo remindInfo, int noticeId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.punch_remind_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(remindInfo.getTitle())
                .setContentText(remindInfo.getContent())
                .setAutoCancel(true);
        manager.notify(CHANNEL_ID, noticeId, builder.build());
    }
}
