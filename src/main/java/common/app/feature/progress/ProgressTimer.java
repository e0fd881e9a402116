package common.app.feature.progress;

import android.os.Handler;
import android.os.Looper;

/**
 * 播放进度定时上报：共用一个实例，按间隔在主线程回调
 */
public class ProgressTimer {

    public static ProgressTimer instance;
    public Handler handler = new Handler(Looper.getMainLooper());
    public TickListener listener;
    public long interval;
    public boolean running;

    public static synchronized ProgressTimer getInstance() {
        if (instance == null) {
            instance = new ProgressTimer();
        }
        return instance;
    }

    public final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (listener != null) {
                listener.onTick();
            }
            handler.postDelayed(this, interval);
        }
    };

    /**
     * 开始计时，第一次回调在一个间隔之后；再次调用会按新的间隔重新计时
     */
    public void start(long interval) {
        stop();
        if (interval <= 0) {
            return;
        }
        this.interval = interval;
        running = true;
        handler.postDelayed(tickTask, interval);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tickTask);
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public interface TickListener {
        void onTick();
    }
}
