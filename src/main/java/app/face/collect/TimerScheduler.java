package app.face.collect;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Lazy singleton, not thread-safe, driving a repeating tick. The Handler binds to the looper of
 * the thread that first calls getInstance.
 */
public class TimerScheduler {

    public static TimerScheduler instance;
    public Handler handler = new Handler();
    public Timer timer;
    public TickTask task;

    public Callback2 callback;

    public static TimerScheduler getInstance() {
        if (instance == null) instance = new TimerScheduler();
        return instance;
    }

    /**
     * The default first delay is 1500 ms.
     */
    public void start(long timeInterval) {
        start(1500, timeInterval);
    }

    public Callback2 getCallback() {
        return callback;
    }

    public void start(long delay, long timeInterval) {
        // A non-positive period would make Timer.schedule throw, so such a call is ignored.
        if (timeInterval <= 0) return;
        // While a timer is running, further start calls are ignored and do not change the period.
        // Call stop first.
        if (timer == null) {
            timer = new Timer();
            task = new TickTask();
            timer.schedule(task, delay, timeInterval);
        }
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

    /**
     * Restarts the tick with a new period, first tick after one period.
     */
    public void setInterval(long timeInterval) {
        stop();
        start(timeInterval, timeInterval);
    }

    /**
     * Stops the tick and drops the callback.
     */
    public void cancel() {
        stop();
        callback = null;
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public class TickTask extends TimerTask {
        @Override
        public void run() {
            // The Timer thread hands each tick to the handler thread, so onTick runs there.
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
