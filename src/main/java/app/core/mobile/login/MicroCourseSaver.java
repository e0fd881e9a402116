package app.core.mobile.login;

import android.os.Handler;
import android.os.Looper;

/**
 * A countdown on the main thread: start(total, step) reports onStart, then onTick with the
 * seconds left every step seconds, and onFinish when it reaches zero. Starting again restarts it.
 */
public class MicroCourseSaver {

    /**
     * Receives the countdown's progress on the main thread.
     */
    public interface CountdownCallback {
        void onStart();

        void onTick(int count);

        void onFinish();
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public CountdownCallback callback;
    public int count;
    public int step;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (count <= 0) {
                if (callback != null) {
                    callback.onFinish();
                }
                return;
            }
            if (callback != null) {
                callback.onTick(count);
            }
            count -= step;
            handler.postDelayed(this, step * 1000L);
        }
    };

    public void setCallback(CountdownCallback callback) {
        this.callback = callback;
    }

    public void start(int seconds, int stepSeconds) {
        handler.removeCallbacks(tick);
        count = seconds;
        step = stepSeconds > 0 ? stepSeconds : 1;
        if (callback != null) {
            callback.onStart();
        }
        tick.run();
    }

    public void cancel() {
        handler.removeCallbacks(tick);
    }
}
