package app.face.collect;

import android.os.Handler;

import app.cache.store.FileLogger;
import com.elnoren.mobile.exam.collect.FaceCollectManager;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 人脸轮询调度器
 */
public class FaceCollectScheduler {
    /**
     * Lazy singleton, not thread-safe. One Timer drives either fixed polling or randomly spaced
     * collection, never both at once.
     */
    public static FaceCollectScheduler instance;
    public Handler handler = new Handler();
    public Timer timer;
    public PollTask task;

    public static FaceCollectScheduler getInstance() {
        if (instance == null) instance = new FaceCollectScheduler();
        return instance;
    }

    public void start(long timeInterval) {
        start(1500, timeInterval);
    }

    private int randomDelayMs(int minDelayMin, int maxDelayMin) {
        // 取minDelayMin-maxDelayMin之间的随机分钟数，换算为毫秒
        Random random = new Random();
        // Returns a whole number of minutes in [min, max], converted to ms. For example, 2 to 5
        // gives one of 120000, 180000, 240000 or 300000. max < min makes nextInt throw.
        return (random.nextInt(maxDelayMin - minDelayMin + 1) + minDelayMin) * 60 * 1000;
    }

    public void start(long delay, long timeInterval) {
        if (timeInterval <= 0) return;
        if (timer == null) {
            timer = new Timer();
            task = new PollTask();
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
     * delay is in ms and is the first-run delay. Nothing happens if a timer is already running.
     */
    public void scheduleCollect(int delay, int minDelayMin, int maxDelayMin) {
        FileLogger.getLogger().log("face_collect", "delay_" + delay);
        FaceCollectManager.getInstance().setCollectParams(delay, minDelayMin, maxDelayMin);
        if (timer == null) {
            timer = new Timer();
            // The constructor takes max first, then min.
            task = new ScheduledCollectTask(maxDelayMin, minDelayMin);
            // This period only matters if the task runs again. ScheduledCollectTask stops the
            // timer after its first run.
            long timeInterval = randomDelayMs(minDelayMin, maxDelayMin);
            timer.schedule(task, delay, timeInterval);
        }
    }

    /**
     * Starts the first collection at once.
     */
    public void scheduleCollect(int minDelayMin, int maxDelayMin) {
        if (timer == null) {
            timer = new Timer();
            task = new ScheduledCollectTask(maxDelayMin, minDelayMin);
            long timeInterval = randomDelayMs(minDelayMin, maxDelayMin);
            timer.schedule(task, 0, timeInterval);
        }
    }

    public class PollTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FaceCollectManager.getInstance().collectFace();
                }
            });
        }
    }

    public class ScheduledCollectTask extends PollTask {

        public int maxDelayMin;
        public int minDelayMin;

        public ScheduledCollectTask(int maxDelayMin, int minDelayMin) {
            this.maxDelayMin = maxDelayMin;
            this.minDelayMin = minDelayMin;
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FaceCollectManager.getInstance().collectFace();
                    // The current timer must be stopped first. Otherwise scheduleCollect sees a
                    // non-null timer and does nothing, and the chain ends.
                    stop();
                    // 随机延迟（毫秒）
                    int randomDelay = randomDelayMs(minDelayMin, maxDelayMin);
                    // 重新调度下一次采集
                    scheduleCollect(randomDelay, minDelayMin, maxDelayMin);
                }
            });
        }
    }
}
