/*
 * Schedules and cancels exact wake-up alarms that broadcast ACTION_REMIND to RemindAlarmReceiver
 * with a remindId extra. nextTriggerTime turns a weekday, where 0 means every day, plus a time of
 * day into the next future instant; the set methods arm AlarmManager with that instant or with one
 * given directly. computeNextRemindTime works out a reminder's next happen time from its loop type
 * and repeat days, then either arms one alarm per repeat day, keyed by the clock ids in its
 * RemindConfig, or cancels all of them. PendingIntents are matched by request code, component and
 * action but not extras, so cancelAllAlarms reaches alarms set under the same clock ids.
 */
package app.punch.quick;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.elnoren.mobile.office.RemindAlarmReceiver;
import com.elnoren.mobile.office.bean.RemindConfig;
import com.elnoren.mobile.office.bean.RemindInfo;

import app.cache.store.Logger2;
import app.office.attendance.RemindRepository;
import app.util2.StringUtils3;

import java.util.Calendar;

public class PunchRemindAlarm {

    public static final String TAG = "t";
    public static final String ACTION_REMIND = "com.elnoren.punch.remind";
    public static final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;
    public static final long ONE_WEEK_MILLIS = ONE_DAY_MILLIS * 7;
    public static final long SIX_HOURS_MILLIS = 1000 * 60 * 60 * 6;
    public static final long SEVEN_MINUTES_MILLIS = 1000 * 60 * 7;

    /**
     * Arms one alarm at the next occurrence of weekDay at triggerTime, using the request code cast
     * to int. remindId is put as a long here, while setExactAlarm puts an int.
     */
    public static void setRemindAlarm(Context context, int weekDay, long triggerTime, long requestCode) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            Intent intent = new Intent(context, RemindAlarmReceiver.class);
            intent.setAction(ACTION_REMIND);
            intent.putExtra("remindId", requestCode);
            // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same code and intent,
            // so rearming a code replaces its old alarm instead of adding a second one.
            PendingIntent operation = PendingIntent.getBroadcast(context, (int) requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Wakes up the device in Doze Mode
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTriggerTime(weekDay, triggerTime), operation);
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, nextTriggerTime(weekDay, triggerTime), operation);
            }
        }
    }

    /**
     * Returns null when isPostAlarm is false and the remind time or happen time is still in the
     * future, meaning nothing is due yet. Otherwise it builds today's instant at the remind time's
     * hour and minute, rearms or cancels alarms according to the loop type, updates happenTime on
     * the passed object and returns it. In the non-daily branch, a null RemindConfig or a repeat
     * string that is not a number list makes it throw.
     */
    public static RemindInfo computeNextRemindTime(boolean isPostAlarm, Context context, RemindInfo remindInfo) {
        long happenTime = remindInfo.getHappenTime();
        if (!isPostAlarm) {
            if (remindInfo.getRemindTime() > System.currentTimeMillis() || happenTime > System.currentTimeMillis()) {
                return null;
            }
        }
        long triggerTimeMillis = happenTime;
        if (triggerTimeMillis == 0) {
            triggerTimeMillis = remindInfo.getRemindTime();
        }
        Calendar earlier = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        int currentWeekDay = WeekUtils.getCurrentWeekDay();
        int[] hourMinuteArray = TimeUtils.getHourMinuteArray(remindInfo.getRemindTime());
        // Seconds are set to 0, but milliseconds keep the current value from getInstance. With a
        // remind time at 09:00, time becomes today at 09:00:00 plus those milliseconds.
        earlier.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), hourMinuteArray[0], hourMinuteArray[1], 0);
        long time = earlier.getTimeInMillis();
        // For daily reminders, nextTriggerTime(0, time) gives today at that time if it is still
        // ahead, else tomorrow. For example, at 10:00 with a 09:00 reminder it gives tomorrow at
        // 09:00.
        if (remindInfo.getLooperType() == RemindInfo.Looper.EVERY_DAY.ordinal()) {
            // 每天
            long nextTime = nextTriggerTime(0, time);
            remindInfo.setHappenTime(nextTime);
            long l = System.currentTimeMillis();
            // When a fired alarm is handled before today's time for a reminder of type 0, the
            // reminder gets operation 3 and all its alarms are cancelled instead of rearmed.
            if (isPostAlarm && l < time && remindInfo.getRemindType() == 0) {
                remindInfo.setOperation(3);
                cancelAllAlarms(remindInfo, context);
            } else {
                setExactAlarm(context, (int) remindInfo.getRemindId(), nextTime);
            }
        } else {
            String repeat = remindInfo.getRepeat();
            RemindConfig remindConfig = RemindRepository.getInstance(context).getRemindConfig(remindInfo.getRemindId());
            // A comma list such as "1,3,5" holds several weekdays. Entry i uses clock id i+1 from
            // the config as its request code, and entries past the seventh keep remindId.
            if (!StringUtils3.isEmpty(repeat) && repeat.contains(",")) {
                //存在多周工作日重复闹钟
                String[] split = repeat.split(",");
                for (int i = 0; i < split.length; i++) {
                    int day = Integer.parseInt(split[i]);
                    long requestCode = remindInfo.getRemindId();
                    if (i == 0) {
                        requestCode = remindConfig.getClockId1();
                    } else if (i == 1) {
                        requestCode = remindConfig.getClockId2();
                    } else if (i == 2) {
                        requestCode = remindConfig.getClockId3();
                    } else if (i == 3) {
                        requestCode = remindConfig.getClockId4();
                    } else if (i == 4) {
                        requestCode = remindConfig.getClockId5();
                    } else if (i == 5) {
                        requestCode = remindConfig.getClockId6();
                    } else if (i == 6) {
                        requestCode = remindConfig.getClockId7();
                    }

                    long nextTime = nextTriggerTime(day, time);
                    if (isPostAlarm) {
                        if (day == currentWeekDay && System.currentTimeMillis() < time && remindInfo.getRemindType() == 0) {
                            remindInfo.setOperation(3);
                            cancelAllAlarms(remindInfo, context);
                            // Breaking here leaves later days in the list unarmed, since every
                            // alarm of the reminder has just been cancelled.
                            break;
                        } else {
                            setExactAlarm(context, (int) requestCode, nextTime);
                            // When this entry is today, happenTime moves to the next listed day,
                            // wrapping to the first. With "1,3,5" and today 5, nextDay is 1, which
                            // is 7-5+1 = 3 days ahead. If today is not listed, happenTime keeps
                            // its value in this branch.
                            if (day == currentWeekDay) {
                                int nextDay;
                                if ((i + 1) < split.length) {
                                    nextDay = Integer.parseInt(split[i + 1]);
                                } else {
                                    nextDay = Integer.parseInt(split[0]);
                                }
                                if (nextDay != 0) {
                                    long nextTriggerTime = nextTriggerTime(nextDay, time);
                                    remindInfo.setHappenTime(nextTriggerTime);
                                }
                            }
                        }
                    } else {
                        // Without a fired alarm there is no early-cancel check: each listed day is
                        // armed, and happenTime follows the same rule as above.
                        setExactAlarm(context, (int) requestCode, nextTime);
                        if (day == currentWeekDay) {
                            int nextDay;
                            if ((i + 1) < split.length) {
                                nextDay = Integer.parseInt(split[i + 1]);
                            } else {
                                nextDay = Integer.parseInt(split[0]);
                            }
                            if (nextDay != 0) {
                                long nextTriggerTime = nextTriggerTime(nextDay, time);
                                remindInfo.setHappenTime(nextTriggerTime);
                            }
                        }
                    }
                }
            } else {
                // The repeat string holds a single weekday here, and a null or empty value reaches
                // parseInt and throws NumberFormatException. The alarm uses clock id 1 as its
                // code.
                int day = Integer.parseInt(repeat);
                long nextTime = nextTriggerTime(Integer.parseInt(repeat), time);
                if (isPostAlarm) {
                    if (currentWeekDay == day && System.currentTimeMillis() < time && remindInfo.getRemindType() == 0) {
                        remindInfo.setOperation(3);
                        cancelAllAlarms(remindInfo, context);
                    } else {
                        setExactAlarm(context, (int) remindConfig.getClockId1(), nextTime);
                        remindInfo.setHappenTime(nextTime);
                    }
                } else {
                    setExactAlarm(context, (int) remindConfig.getClockId1(), nextTime);
                    remindInfo.setHappenTime(nextTime);
                }
            }
        }
        return remindInfo;
    }

    /**
     * Arms an exact wake-up alarm only for a strictly future instant. getBroadcast with
     * FLAG_CANCEL_CURRENT has already cancelled any prior PendingIntent for this code, so a past
     * instant leaves no alarm pending for it.
     */
    public static void setExactAlarm(Context context, int requestId, long triggerTimeMillis) {
        Intent intent = new Intent(context, RemindAlarmReceiver.class);
        intent.setAction(ACTION_REMIND);
        intent.putExtra("remindId", requestId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PendingIntent operation = PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (triggerTimeMillis > System.currentTimeMillis()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Wakes up the device in Doze Mode
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTimeMillis, operation);
                } else {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeMillis, operation);
                }
            }
        }
    }

    /**
     * Arms the alarm under the reminder's own id, passing repeat as the weekday and the stored
     * remind time unchanged to nextTriggerTime.
     */
    public static void setAlarmClock(Context context, int repeat, RemindInfo remindInfo) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            Logger2.getLogger().i(TAG, "setAlarmClock" + remindInfo.getRemindId());
            Intent intent = new Intent(context, RemindAlarmReceiver.class);
            intent.setAction(ACTION_REMIND);
            intent.putExtra("remindId", remindInfo.getRemindId());
            PendingIntent operation = PendingIntent.getBroadcast(context, (int) remindInfo.getRemindId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Wakes up the device in Doze Mode
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTriggerTime(repeat, remindInfo.getRemindTime()), operation);
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, nextTriggerTime(repeat, remindInfo.getRemindTime()), operation);
            }
        }
    }

    /**
     * Adds a single interval to timeInMillis, which callers pass as today's date at the wanted
     * time. For a different weekday it adds the days until that weekday without checking the hour:
     * with current day 2, day 5 adds 3 days and day 1 adds 7-2+1 = 6. For today, or for day 0, it
     * keeps the time if still ahead, otherwise adding a week or a day.
     */
    public static long nextTriggerTime(int day, long timeInMillis) {
        long triggerTimeMillis;
        if (day != 0) {
            int currentDay = WeekUtils.getCurrentWeekDay();
            if (day != currentDay) {
                long interval = 0;
                if (day > currentDay) {
                    interval = (day - currentDay) * ONE_DAY_MILLIS;
                } else {
                    interval = (7 - currentDay + day) * ONE_DAY_MILLIS;
                }
                triggerTimeMillis = interval + timeInMillis;
            } else {
                //今天
                if (timeInMillis > System.currentTimeMillis()) {
                    triggerTimeMillis = timeInMillis;
                } else {
                    triggerTimeMillis = timeInMillis + ONE_WEEK_MILLIS;
                }
            }

        } else {
            if (timeInMillis > System.currentTimeMillis()) {
                triggerTimeMillis = timeInMillis;
            } else {
                triggerTimeMillis = timeInMillis + ONE_DAY_MILLIS;
            }
        }

        return triggerTimeMillis;
    }


    /**
     * Cancels each non-zero clock id stored for the reminder. With no config nothing is cancelled,
     * and any exception is logged rather than thrown.
     */
    public static void cancelAllAlarms(RemindInfo remindInfo, Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, RemindAlarmReceiver.class);
            intent.setAction(ACTION_REMIND);
            RemindConfig remindConfig = RemindRepository.getInstance(context).getRemindConfig(remindInfo.getRemindId());
            if (remindConfig != null) {
                if (remindConfig.getClockId1() != 0) {
                    cancelAlarm(context, (int) remindConfig.getClockId1(), intent, am);
                }
                if (remindConfig.getClockId2() != 0) {
                    cancelAlarm(context, (int) remindConfig.getClockId2(), intent, am);
                }
                if (remindConfig.getClockId3() != 0) {
                    cancelAlarm(context, (int) remindConfig.getClockId3(), intent, am);
                }
                if (remindConfig.getClockId4() != 0) {
                    cancelAlarm(context, (int) remindConfig.getClockId4(), intent, am);
                }
                if (remindConfig.getClockId5() != 0) {
                    cancelAlarm(context, (int) remindConfig.getClockId5(), intent, am);
                }
                if (remindConfig.getClockId6() != 0) {
                    cancelAlarm(context, (int) remindConfig.getClockId6(), intent, am);
                }
                if (remindConfig.getClockId7() != 0) {
                    cancelAlarm(context, (int) remindConfig.getClockId7(), intent, am);
                }
            }
        } catch (Exception e) {
            Logger2.getLogger().e(TAG, Log.getStackTraceString(e));
        }
    }

    public static void cancelAlarm(Context context, int requestId, Intent intent, AlarmManager alarmManager) {
        Logger2.getLogger().i(TAG, "cancelAlarm" + requestId);
        // Flag 0 returns the existing PendingIntent for this code and intent, or makes an equal
        // one, so cancel removes the alarm set under that code.
        PendingIntent operation = PendingIntent.getBroadcast(context, requestId, intent, 0);
        if (alarmManager != null) {
            alarmManager.cancel(operation);
        }
    }
}
