package app.screencast.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeats a screencast control while its button is held: after start() the listener is called
 * on the main thread every REPEAT_INTERVAL ms, with the count of repeats so far, until stop().
 */
public class ControlDispatcher {

    public static final long REPEAT_INTERVAL = 300L;

    private static ControlDispatcher instance;

    public interface OnRepeatListener {
        void onRepeat(int command);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRepeatListener listener;
    private int count;

    private final Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            count++;
            if (listener != null) {
                listener.onRepeat(count);
            }
            handler.postDelayed(this, REPEAT_INTERVAL);
        }
    };

    public static synchronized ControlDispatcher getInstance() {
        if (instance == null) {
            instance = new ControlDispatcher();
        }
        return instance;
    }

    public void setOnRepeatListener(OnRepeatListener listener) {
        this.listener = listener;
    }

    /**
     * Starts repeating from a count of 0; a repeat already running is restarted.
     */
    public void start() {
        handler.removeCallbacks(repeatTask);
        count = 0;
        handler.post(repeatTask);
    }

    public void stop() {
        handler.removeCallbacks(repeatTask);
    }
}
