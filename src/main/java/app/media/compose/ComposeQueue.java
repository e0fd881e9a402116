/*
 * Runs compose tasks one at a time. runNext starts the head of the list only when nothing is
 * running, and sets a listener on it that removes the finished task, clears the running flag and
 * starts the next one.
 */
package app.media.compose;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 媒体压缩任务队列
 */
public class ComposeQueue {
    /**
     * 待执行任务队列
     */
    public final CopyOnWriteArrayList<ComposeTask> tasks = new CopyOnWriteArrayList<>();

    /**
     * 是否有任务运行中
     */
    public boolean running;

    /**
     * 将任务加入队列
     *
     * @param task 任务
     */
    public void enqueue(ComposeTask task) {
        // The contains check keeps a single entry when the same task is enqueued twice.
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
    }

    /**
     * 将任务移出队列
     *
     * @param task 任务
     */
    public void remove(ComposeTask task) {
        tasks.remove(task);
    }

    /**
     * 执行队列中下一条任务
     */
    public void runNext() {
        synchronized (ComposeQueue.class) {
            // While a task runs, this returns at once, and the finished task's listener calls back
            // in later.
            if (running) return;
            ComposeTask next = null;
            if (!tasks.isEmpty()) next = tasks.get(0);
            if (next != null) {
                next.setListener(task -> {
                    tasks.remove(task);
                    running = false;
                    runNext();
                });
                running = true;
                next.start();
            }
        }
    }
}
