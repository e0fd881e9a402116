/*
 * Process-wide singleton that counts seconds on the main thread. start posts the task right away,
 * and each run increments the count, hands it to the listener and schedules itself again 1000ms
 * later. stop removes the pending run. The count is never reset, so stopping and starting again
 * continues from the previous value. The listener must be set before start, because run calls it
 * without a null check.
 */
package app.popup2;

import android.os.Handler;
import android.os.Looper;

public class TickTimer {

    private static TickTimer instance;

    public interface TickListener {

        void onTick(int currentSeconds);

    }

    private Handler handler = new Handler(Looper.getMainLooper());

    private TickListener listener;

    private int count = 0;
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            count++;
            listener.onTick(count);
            handler.postDelayed(this, 1000);
        }
    };

    public void start() {
        handler.post(tickTask);
    }

    public void stop() {
        handler.removeCallbacks(tickTask);
    }


    public TickListener getListener() {
        return listener;
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }



    /**
     * The double-checked lock creates a single instance on first use.
     */
    public static TickTimer getInstance() {
        if (instance == null) {
            synchronized (TickTimer.class) {
                if (instance == null) {
                    instance = new TickTimer();
                }
            }
        }
        return instance;
    }
}
