package com.elnoren.mobile.mobileoa.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.todo.sync.ScheduleDao;
import app.todo.sync.ScheduleHelper;

/**
 * Fires at a to-do's remind time (set by ScheduleReminder with the local id in
 * "scheduleRemindId") and posts its reminder while the to-do is still open with its reminder on.
 */
public class ScheduleAlarmReceivr extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int cid = intent.getIntExtra("scheduleRemindId", -1);
        if (cid == -1) {
            return;
        }
        ScheduleInfo scheduleInfo = ScheduleDao.getInstance(context).findByCid(cid);
        if (scheduleInfo != null && scheduleInfo.getRemindState() == 1 && scheduleInfo.getDonestate() == 0) {
            ScheduleHelper.notifySchedule(context, scheduleInfo);
        }
    }
}
