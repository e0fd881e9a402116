package app.face.collect;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Same as TimerScheduler, except that the first tick fires immediately.
 */
public class ScheduledPoller {
    public static ScheduledPoller instance;
    public Handler handler = new Handler();
    public Timer timer;
    public TickTask task;

    public Callback2 callback;

    public static ScheduledPoller getInstance() {
        if (instance == null) instance = new ScheduledPoller();
        return instance;
    }

    /**
     * Dropping the callback makes pending ticks no-ops but leaves the timer running.
     */
    public void clearCallback() {
        if (callback != null) {
            callback = null;
        }
    }

    public void start(long timeInterval) {
        if (timeInterval <= 0) return;
        // Ignored while a timer is already running.
        if (timer == null) {
            timer = new Timer();
            task = new TickTask();
            timer.schedule(task, 0, timeInterval);
        }
    }

    public Callback2 getCallback() {
        return callback;
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public class TickTask extends TimerTask {
        @Override
        public void run() {
            // Ticks are delivered on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (callback != null) {
                        callback.onTick();
                    }
                }
            });
        }
    }

    public interface Callback2 {
        void onTick();
    }
}
