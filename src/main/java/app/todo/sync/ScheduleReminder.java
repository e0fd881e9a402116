/*
 * Keeps local schedule rows, their alarm-clock reminders and server sync in step. Each change goes
 * to ScheduleDao first, and the row's cid then keys the alarm, since it is the PendingIntent
 * request code in both scheduleReminder and cancelReminder. Edits and removals set row marks and
 * call ScheduleSync when the network is available, and its callbacks later write the server id and
 * marks back.
 */
package app.todo.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.AlarmManagerCompat;

import com.elnoren.mobile.mobileoa.schedule.ScheduleAlarmReceivr;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;

import com.android.common.utils.NetworkUtils;

import java.util.List;

public class ScheduleReminder {

    public Context context;
    public ScheduleDao scheduleDao;

    public ScheduleReminder(Context context) {
        this.context = context;
        scheduleDao = ScheduleDao.getInstance(context);
    }

    /**
     * Returns a new instance on every call; ScheduleSync calls it once per pulled entry.
     */
    public static ScheduleReminder obtain(Context context){
        return new ScheduleReminder(context);
    }

    /**
     * A cid of -1 is still set on the object but blocks both the alarm and the push. Only a row
     * with sid 0 is pushed; pullSchedules sets the server id before calling this, so pulled
     * entries with a nonzero id are not sent back.
     */
    public ScheduleInfo saveSchedule(Context context, ScheduleInfo scheduleInfo){
        int cId = scheduleDao.insertSchedule(scheduleInfo);
        scheduleInfo.setCid(cId);
        if(cId != -1 && scheduleInfo.getRemindState() == 1 && scheduleInfo.getRemindtime() != 0){
            scheduleReminder(scheduleInfo);
        }
        if(cId != -1 && NetworkUtils.isNetworkAvailable(context) && scheduleInfo.getSid() == 0){
            ScheduleSync.pushSchedule(context,scheduleInfo);
        }
        return scheduleInfo;
    }

    /**
     * Only times later than now are armed. Because the cid is the request code, arming the same
     * cid again replaces its alarm rather than adding a second one. Exceptions are printed and
     * swallowed.
     */
    public void scheduleReminder(ScheduleInfo scheduleInfo){
        try {
            if (scheduleInfo.getRemindtime() > System.currentTimeMillis()) {

                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                Intent intent = new Intent(context, ScheduleAlarmReceivr.class);
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.putExtra("scheduleRemindId", scheduleInfo.getCid());
                PendingIntent pi = PendingIntent.getBroadcast(context, scheduleInfo.getCid(), intent, 0);
                AlarmManagerCompat.setAlarmClock(am, scheduleInfo.getRemindtime(), pi, pi);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only a row whose stored mark is 0 is set to mark 2 and, if online, sent through
     * ScheduleSync.updateSchedule; rows with any other mark keep it. The alarm is then re-armed
     * for an active, not-done reminder and cancelled otherwise.
     */
    public void modifySchedule(ScheduleInfo scheduleInfo){
        int cId = scheduleDao.updateSchedule(scheduleInfo);
        int mark = scheduleDao.getScheduleMark(scheduleInfo.getCid());
        if(scheduleInfo!=null && mark == 0) {
            scheduleDao.updateScheduleMark(scheduleInfo.getCid(),2);
            if(NetworkUtils.isNetworkAvailable(context)){
                ScheduleSync.updateSchedule(context,scheduleInfo);
            }
        }
        if(cId != -1){
            if(scheduleInfo.getRemindState() == 1 && scheduleInfo.getDonestate() == 0){
                scheduleReminder(scheduleInfo);
            }else{
                cancelReminder(scheduleInfo);
            }
        }
    }

    /**
     * Same row and alarm handling as modifySchedule, but with no mark change or server call;
     * pullSchedules uses it for entries that came from the server.
     */
    public void refreshReminder(ScheduleInfo scheduleInfo){
        int cId = scheduleDao.updateSchedule(scheduleInfo);
        if(cId != -1){
            if(scheduleInfo.getRemindState() == 1 && scheduleInfo.getDonestate() == 0){
                scheduleReminder(scheduleInfo);
            }else{
                cancelReminder(scheduleInfo);
            }
        }
    }

    /**
     * The alarm is cancelled first, and sid and mark are then read from the stored row, not the
     * argument. sid 0 with mark 1 deletes the row at once; a nonzero sid sets mark 3 and, if
     * online, asks the server, which removes the row on result 1; sid 0 with any other mark leaves
     * the row in place.
     */
    public void removeSchedule(Context context, ScheduleInfo scheduleInfo){
        cancelReminder(scheduleInfo);
        int mark = scheduleDao.getScheduleMark(scheduleInfo.getCid());
        ScheduleInfo tempInfo = scheduleDao.getSchedule(scheduleInfo.getCid());
        if(tempInfo!=null && tempInfo.getSid() == 0 && mark == 1){
            scheduleDao.deleteSchedule(tempInfo.getCid());
        }else if(tempInfo!=null && tempInfo.getSid() != 0){
            scheduleDao.updateScheduleMark(tempInfo.getCid(),3);
            if(NetworkUtils.isNetworkAvailable(context)){
                ScheduleSync.deleteSchedule(context,tempInfo);
            }
        }
    }

    /**
     * Cancels by cid but deletes by sid, so the argument must carry both.
     */
    public void deleteScheduleReminder(ScheduleInfo scheduleInfo){
        cancelReminder(scheduleInfo);
        scheduleDao.deleteScheduleBySid(scheduleInfo.getSid());
    }

    /**
     * Arming a cid that is already armed replaces its alarm, so repeated calls do not duplicate
     * alarms.
     */
    public void rescheduleRemindersOn(String account){
        List<ScheduleInfo> schedules = scheduleDao.getSchedules(0,"happentime",account);
        if(schedules == null || schedules.size() <= 0){
            return;
        }
        for(ScheduleInfo scheduleInfo:schedules){
            if(scheduleInfo.getRemindState() == 1 && scheduleInfo.getRemindtime() > System.currentTimeMillis()){
                scheduleReminder(scheduleInfo);
            }
        }
    }

    public void cancelAllReminders() {
        List<ScheduleInfo> schedules = scheduleDao.getAllSchedules(0,"happentime");
        if(schedules == null || schedules.size() <= 0){
            return;
        }
        for(ScheduleInfo scheduleInfo:schedules){
            cancelReminder(scheduleInfo);
        }
    }

    /**
     * This Intent has no extras or flags, yet it matches the one from scheduleReminder, because
     * PendingIntent matching ignores both and compares the component and the request code.
     */
    public void cancelReminder(ScheduleInfo scheduleInfo) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, ScheduleAlarmReceivr.class);
            PendingIntent pi = PendingIntent.getBroadcast(context, scheduleInfo.getCid(), intent, 0);
            am.cancel(pi);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
