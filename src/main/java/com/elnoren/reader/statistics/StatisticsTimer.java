package com.elnoren.reader.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Counts reading time: while started, the registered callback is told once a minute on the main
 * thread. Stopping pauses the count; starting again resumes it.
 */
public class StatisticsTimer {

    public static final long INTERVAL = 60 * 1000L;

    public interface Callback {
        void onTick();
    }

    private static StatisticsTimer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (callback != null) {
                callback.onTick();
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public static synchronized StatisticsTimer getInstance() {
        if (instance == null) {
            instance = new StatisticsTimer();
        }
        return instance;
    }

    /**
     * The callback of the reader now open replaces the one of the reader before it.
     */
    public void register(Context context, Callback callback) {
        this.callback = callback;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(tick, INTERVAL);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
