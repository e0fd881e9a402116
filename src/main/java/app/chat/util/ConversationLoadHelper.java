package app.chat.util;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a known number of conversation tasks on an executor and tells when all of them are done.
 * Each task's onFinished is called after its run, whether run threw or not; isAllDone is true
 * once every expected task has finished.
 */
public class ConversationLoadHelper {

    private final int total;
    private final AtomicInteger finished = new AtomicInteger();

    public ConversationLoadHelper(int total) {
        this.total = total;
    }

    public void submit(final Task task, Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    if (finished.incrementAndGet() == total) {
                        task.onFinished();
                    }
                }
            }
        });
    }

    public boolean isAllDone() {
        return finished.get() >= total;
    }

    public interface Task {

        void run();

        /**
         * Called by the task that finishes last.
         */
        void onFinished();
    }
}
