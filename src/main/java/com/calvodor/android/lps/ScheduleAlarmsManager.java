/*
 * Runs repeating timer tasks on Android alarms. scheduleAlarms registers one broadcast receiver
 * and one pending broadcast per action and data type, then sets an elapsed-realtime wakeup alarm
 * that fires that broadcast. When the broadcast arrives, the receiver looks up its TaskTime, asks
 * it for the next delay and, if that delay is positive, calls scheduleAlarms again, so a task
 * repeats until it returns zero or less or is cancelled. Three maps, guarded by the instance lock,
 * link each key to its pending intent and receiver, and each receiver to its task. Each instance
 * appends its own numeric suffix to actions to keep them apart from other managers.
 */
package com.calvodor.android.lps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class ScheduleAlarmsManager {

    /**
     * Process-wide counter; each new manager takes the current value as its suffix and then
     * increments it.
     */
    public static int ACTION_SUFFIX_ID;

    /**
     * Synchronized on the class so concurrent constructors never get the same suffix; it returns
     * the value before incrementing, so the first manager gets "_0" if the field was never set.
     */
    public static synchronized int nextActionSuffixId() {
        return ACTION_SUFFIX_ID++;
    }

    /**
     * Supplies the delay in milliseconds until the next run, given the broadcast that just fired;
     * a result of zero or less stops the repetition.
     */
    public interface TaskTime {
        long time(Intent intent);
    }

    /**
     * Non-static inner class so it can reach the owning manager's maps and lock; the private
     * constructor keeps creation inside scheduleAlarms.
     */
    public class TimerTaskBroadcastReceiver extends BroadcastReceiver {
        private TimerTaskBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Takes the same lock as scheduleAlarms and cancelAlarms, so a cancel cannot slip in
            // between the task lookup and the reschedule.
            synchronized (ScheduleAlarmsManager.this) {
                // Keyed by receiver instance, so the TaskTime most recently stored by
                // scheduleAlarms for this key is the one that runs.
                TaskTime tt = ScheduleAlarmsManager.this.taskCache.get(this);
                if (tt == null) {
                    // It was canceled before handled.
                    return;
                }

                long nextTime = tt.time(intent);
                if (nextTime <= 0) {
                    // No need to schedule.
                } else {
                    // Needs scheduling.
                    String _tmpAction = intent.getAction();
                    // Strips this manager's suffix to recover the caller's action, because
                    // scheduleAlarms appends it again; for example "sync_3" with suffix "_3" gives
                    // "sync".
                    String action = _tmpAction.substring(0, _tmpAction.lastIndexOf(actionSuffix));
                    // Reuses the same receiver and pending intent and only resets the alarm; the
                    // nested call can take the lock already held because Java monitors are
                    // reentrant.
                    scheduleAlarms(action, intent.getType(), tt, nextTime);
                }
            }
        }
    }

    public final Context context;
    /**
     * Per-instance string such as "_0", added to every action this manager registers.
     */
    public final String actionSuffix;
    /**
     * Keys in all three maps are the action, the suffix, an underscore and the data type; each key
     * maps to one pending broadcast and one receiver, and through taskCache to one task.
     */
    public final Map<String, PendingIntent> pendingCache = new HashMap<String, PendingIntent>();
    public final Map<String, TimerTaskBroadcastReceiver> reciverCache = new HashMap<String, ScheduleAlarmsManager.TimerTaskBroadcastReceiver>();
    public final Map<TimerTaskBroadcastReceiver, TaskTime> taskCache = new HashMap<TimerTaskBroadcastReceiver, TaskTime>();
    /**
     * Counter for the "id" extra put on each newly created pending intent.
     */
    public int id;

    public ScheduleAlarmsManager(Context context) {
        this.context = context;
        this.actionSuffix = "_" + nextActionSuffixId();
    }

    private int nextId() {
        return this.id++;
    }

    /**
     * Stops one task by cancelling its alarm, unregistering its receiver and dropping its
     * TaskTime. The pending intent stays cached, so a later scheduleAlarms call with the same key
     * reuses it.
     */
    public void cancelAlarms(String action, String dataType) {
        synchronized (this) {
            Context context = this.context;
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            String actionWithSuffix = action + actionSuffix;
            // Must match the key built in scheduleAlarms; otherwise nothing is found and the call
            // does nothing.
            String key = actionWithSuffix + "_" + dataType;

            PendingIntent pi = pendingCache.get(key);
            if (pi != null) {
                am.cancel(pi);
            }

            TimerTaskBroadcastReceiver broadcastReceiver = reciverCache.remove(key);
            if (broadcastReceiver != null) {
                context.unregisterReceiver(broadcastReceiver);
                taskCache.remove(broadcastReceiver);
            }
        }
    }

    /**
     * Cancels every alarm and unregisters every receiver of this manager, then empties all three
     * maps, so later calls start with a new receiver and pending intent.
     */
    public void clearAll() {
        synchronized (this) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // unregister pending
            for (PendingIntent pi : pendingCache.values()) {
                am.cancel(pi);
            }

            // unregister reciver
            for (TimerTaskBroadcastReceiver br : reciverCache.values()) {
                context.unregisterReceiver(br);
            }

            reciverCache.clear();
            taskCache.clear();
            pendingCache.clear();
        }
    }

    /**
     * On first use of a key, creates its receiver and pending intent; later calls reuse them,
     * replace the task and move the alarm, because the old alarm is cancelled first. millis is a
     * delay from now: 5000 fires about five seconds later, because elapsed realtime also counts
     * sleep and the wakeup type wakes the device.
     */
    public void scheduleAlarms(String action, String dataType, TaskTime tt, long millis) {
        synchronized (this) {
            String actionWithSuffix = action + actionSuffix;
            String key = actionWithSuffix + "_" + dataType;
            TimerTaskBroadcastReceiver tr = reciverCache.get(key);
            if (tr == null) {
                tr = new TimerTaskBroadcastReceiver();
                // The filter matches the suffixed action and the data type, the same two values
                // set on the broadcast intent below, so each alarm reaches its own receiver.
                IntentFilter filter = new IntentFilter(actionWithSuffix);
                // A malformed type is only printed; registration still goes ahead.
                try {
                    filter.addDataType(dataType);
                } catch (IntentFilter.MalformedMimeTypeException e) {
                    e.printStackTrace();
                }

                // register receiver
                context.registerReceiver(tr, filter);
                reciverCache.put(key, tr);
            }
            // Overwritten on every call, so the newest TaskTime wins for an existing key.
            taskCache.put(tr, tt);

            PendingIntent pi = pendingCache.get(key);
            if (pi == null) {
                Intent intent = new Intent(actionWithSuffix);
                intent.setPackage(context.getPackageName());
                intent.putExtra("id", nextId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType(dataType);
                pi = PendingIntent.getBroadcast(context, 0, intent, 0);
                pendingCache.put(key, pi);
            }

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Clears any alarm already set for this pending intent, so only one alarm is pending
            // per key.
            am.cancel(pi);
            // From KitKat on, set() may be deferred and batched, so setExact is used there to keep
            // the requested time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millis, pi);
            } else {
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millis, pi);
            }
        }
    }
}
