/*
 * Debounces one stored Runnable: each postTask restarts a one-second delay, and cancelTask drops
 * any pending run.
 */
package live.stream;

import android.os.Handler;

public class DelayedRunner {
    private final Handler handler = new Handler();

    private Runnable task;

    public void setTask(Runnable task) {
        this.task = task;
    }

    public void postTask() {
        handler.removeCallbacks(task);
        handler.postDelayed(task, 1000);
    }

    public void cancelTask() {
        handler.removeCallbacks(task);
    }

}
