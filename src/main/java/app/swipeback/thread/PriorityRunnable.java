package app.swipeback.thread;

/**
 * A task that tells the thread pool which priority and daemon flag its thread gets.
 */
public abstract class PriorityRunnable implements Runnable {
    public int priority;
    public boolean daemon;

    public PriorityRunnable() {
        this(Thread.NORM_PRIORITY, true);
    }

    public PriorityRunnable(int priority, boolean daemon) {
        this.priority = priority;
        this.daemon = daemon;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isDaemon() {
        return daemon;
    }
}
