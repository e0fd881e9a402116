package app.core.account.auth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.elnoren.study.account.CheckAccountStatusReceive;

/**
 * Alarm that wakes CheckAccountStatusReceive to check the account status again while the login
 * is not verified.
 */
public class AccountStatusAlarm {

    public static final int REQUEST_CODE = 1001;
    public static final long INTERVAL = 60 * 1000L;

    /**
     * Arms the alarm: on API 19 and above a single alarm that the receiver re-arms, below 19 a
     * repeating one.
     */
    public static void schedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        PendingIntent operation = buildOperation(context);
        long triggerAt = SystemClock.elapsedRealtime() + INTERVAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, operation);
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, INTERVAL, operation);
        }
    }

    public static void cancel(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        alarmManager.cancel(buildOperation(context));
    }

    private static PendingIntent buildOperation(Context context) {
        Intent intent = new Intent(context, CheckAccountStatusReceive.class);
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
