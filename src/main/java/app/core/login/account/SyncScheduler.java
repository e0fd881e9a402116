package app.core.login.account;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Paces account syncs: retries a sync that failed on the network a few times with a growing
 * delay, and tells whether enough time has passed since the last sync to refresh every screen.
 */
public class SyncScheduler {

    public static final int MAX_RETRIES = 2;
    public static final long RETRY_DELAY_MS = 3000L;
    /** 两次刷新界面的最小间隔 */
    public static final long MIN_SYNC_INTERVAL_MS = 10 * 60 * 1000L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public int retries;
    /** 上次同步成功的时间，0 表示本进程内还未同步 */
    public long lastSyncTime;

    /**
     * Starts a new sync run with no retries used.
     */
    public synchronized void reset() {
        retries = 0;
    }

    /**
     * Schedules task again after a delay; false when the retries of this run are used up.
     */
    public synchronized boolean retry(Runnable task) {
        if (retries >= MAX_RETRIES) {
            return false;
        }
        retries++;
        handler.postDelayed(task, RETRY_DELAY_MS * retries);
        return true;
    }

    public synchronized boolean isSyncDue() {
        return lastSyncTime == 0 || SystemClock.elapsedRealtime() - lastSyncTime >= MIN_SYNC_INTERVAL_MS;
    }

    public synchronized void markSynced() {
        lastSyncTime = SystemClock.elapsedRealtime();
    }
}
