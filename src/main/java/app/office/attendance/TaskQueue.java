/*
 * Base holder for background work. It owns one AsyncExecutor and a list of tracked AsyncLoadTask
 * objects, and after each add or remove it tells registered listeners the new count. Subclasses
 * submit jobs through executor and register loads with addTask and removeTask.
 */
package app.office.attendance;

import java.util.ArrayList;
import java.util.List;

public class TaskQueue {
    public static final String TAG;

    static {
        TAG = "e";
    }

    /**
     * Shared by subclass jobs. Once dispose() has run, jobs given to it are cancelled.
     */
    public AsyncExecutor executor;
    public List<AsyncLoadTask> tasks;
    public List<OnTaskCountChangedListener> listeners;

    public TaskQueue() {
        executor = new AsyncExecutor();
        tasks = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    public void addTask(AsyncLoadTask task) {
        tasks.add(task);
        for (OnTaskCountChangedListener listener : listeners) {
            // addListener accepts null, so null entries are skipped here rather than rejected.
            if (listener != null) {
                // Listeners receive the size after the change. Removing a task that is not in the
                // list still notifies them with the unchanged size.
                listener.onTaskCountChanged(TaskQueue.this, tasks.size());
            }
        }
    }

    public void removeTask(AsyncLoadTask task) {
        tasks.remove(task);
        for (OnTaskCountChangedListener listener : listeners) {
            if (listener != null) {
                listener.onTaskCountChanged(TaskQueue.this, tasks.size());
            }
        }
    }

    public void addListener(OnTaskCountChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnTaskCountChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only the executor is disposed; the task and listener lists keep their contents.
     */
    public void dispose() {
        if (executor != null) {
            executor.dispose();
        }
    }

    public int taskCount() {
        return tasks.size();
    }

    public interface OnTaskCountChangedListener {
        void onTaskCountChanged(TaskQueue taskQueue, int taskCount);
    }

}
