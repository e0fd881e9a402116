/*
 * Process-wide ticker: a lazily created singleton runs a periodic task on a single-thread
 * scheduled executor and posts each tick to its Handler. The Handler binds to the Looper of the
 * thread that first creates the singleton, so ticks arrive on that thread. Only one schedule runs
 * at a time, and stop must run before starting with a new interval.
 */
package app.live.room;

import android.os.Handler;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Poller {

    private PollTask task;
    private ScheduledExecutorService executor;
    private static Poller instance;
    private Handler handler = new Handler();
    private TickListener listener;


    public static Poller getInstance() {
        if (instance == null) {
            instance = new Poller();
        }
        return instance;
    }


    public void startPolling(long interval) {
        startPollingWithDelay(0, interval);
    }

    public void startPollingWithDelay(long delay, long interval) {
        // A non-positive interval or a running executor makes the call a no-op; for example
        // startPolling(1000) then startPolling(500) keeps the 1000 ms schedule.
        if (interval <= 0L || executor != null) {
            return;
        }
        // Runs at a fixed rate in milliseconds: startPollingWithDelay(200, 1000) ticks near 200,
        // 1200 and 2200 ms.
        executor = Executors.newSingleThreadScheduledExecutor();
        task = new PollTask();
        executor.scheduleAtFixedRate(task, delay, interval, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (executor != null) {
            // shutdown stops further periodic runs, though ticks already posted to the Handler
            // still arrive; clearing executor lets a later start schedule again.
            executor.shutdown();
            executor = null;
        }
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public interface TickListener {

        void onTick();
    }

    private class PollTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read at delivery, so a replaced or cleared listener applies
                    // from the next tick.
                    if (listener != null) {
                        listener.onTick();
                    }
                }
            });
        }
    }

}
