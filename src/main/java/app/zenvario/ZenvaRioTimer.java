/*
 * Runs an anti-addiction countdown. On every activity start or destroy it cancels the pending
 * alarm and sets a new one for now plus the configured delay; when that alarm fires it sends a
 * broadcast to ZenvaRioStateReceive. register must be called once for the callbacks to run.
 * sessionStartTime is the shared state: rescheduling sets it to the current elapsed realtime, and
 * a cancel or a disabled config leaves it at 0, which getElapsedTime reports as not timing.
 */
package app.zenvario;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.AlarmManagerCompat;

import com.elnoren.mobile.study.app.ZenvaRioStateReceive;

import app.zenvario.config.ZenvaRioConfig;
import app.base.lifecycle.ActivityStateListener;
import app.base.lifecycle.AppLifecycleManager;

/**
 * 防沉迷计时器
 */
public class ZenvaRioTimer {
    public static final int REQUEST_CODE = 41129;
    /**
     * Set at construction, so getElapsedTime counts from creation until the first reschedule or
     * cancel.
     */
    public long sessionStartTime = SystemClock.elapsedRealtime();

    /**
     * INSTANCE is created when get first triggers this class's initialization, which the JVM
     * performs once.
     */
    public static class InstanceHolder {
        public static final ZenvaRioTimer INSTANCE = new ZenvaRioTimer();

        public static ZenvaRioTimer get() {
            return INSTANCE;
        }
    }

    public static ZenvaRioTimer getInstance() {
        return InstanceHolder.get();
    }

    public void register() {
        AppLifecycleManager.getInstance().addActivityListener(lifecycleCallback);
    }

    public ActivityStateListener lifecycleCallback = new ActivityStateListener() {
        @Override
        public void onActivityStarted(Activity activity) {
            try {
                ZenvaRioTimer.onActivityChanged(ZenvaRioTimer.this, activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAppBackground(Activity activity) {
            try {
                // Going to the background (the last started activity stops) cancels the alarm and
                // stops timing; the next start reschedules from a fresh start time.
                cancelAlarm(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            try {
                ZenvaRioTimer.onActivityChanged(ZenvaRioTimer.this, activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Example: with a delay of 3600000 ms, an activity started at elapsed time 1000 sets the alarm
     * for 3601000, and a later start pushes it back again. A disabled config, or a delay of 0 or
     * less, returns right after the cancel and leaves sessionStartTime at 0.
     */
    private void rescheduleAlarm(Context context) {
        cancelAlarm(context);
        if (!ZenvaRioConfig.getInstance().isEnabled(context)) {
            return;
        }
        long delay = ZenvaRioConfig.getInstance().getAlarmDelay(context);
        if (delay <= 0) {
            return;
        }
        sessionStartTime = SystemClock.elapsedRealtime();
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createAlarmIntent(context);
        // Elapsed realtime keeps counting through sleep and ignores wall-clock changes. The wakeup
        // type and the idle-allowing call let the alarm fire while the device is asleep.
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP
                , SystemClock.elapsedRealtime() + delay, pendingIntent);
    }

    // 未在计时时返回 0
    public long getElapsedTime() {
        if (sessionStartTime <= 0) {
            return 0;
        }
        return SystemClock.elapsedRealtime() - sessionStartTime;
    }

    public void cancelAlarm(Context context) {
        sessionStartTime = 0;
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createAlarmIntent(context);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * The same receiver and request code are used each time, which gives an equal PendingIntent,
     * so cancelAlarm matches the alarm set by rescheduleAlarm.
     */
    private PendingIntent createAlarmIntent(Context context) {
        Intent intent = new Intent(context, ZenvaRioStateReceive.class);
        return PendingIntent.getBroadcast(context.getApplicationContext(),
                REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static void onActivityChanged(ZenvaRioTimer timer, Context context) {
        timer.rescheduleAlarm(context);
    }

    public ZenvaRioTimer() {

    }
}
