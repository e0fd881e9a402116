/*
 * Runs preload tasks on a small pool of named threads and returns a boolean that says whether a
 * task was accepted.
 */
package collect.cache;

import android.support.annotation.NonNull;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PreloadExecutor {

    public ThreadPoolExecutor executor;

    public PreloadExecutor(int maxHandlerCount) {
        // A SynchronousQueue holds no tasks, so each task needs a free or new thread. With
        // maxHandlerCount 3, up to 4 tasks run at once and a fifth is rejected.
        this.executor = new ThreadPoolExecutor(
                1,
                maxHandlerCount + 1,
                10,
                TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new PreloadThreadFactory()
        );

        this.executor.allowCoreThreadTimeOut(true);
    }

    /**
     * A rejected or failed hand-off is caught and returned as false instead of propagating.
     */
    public boolean execute(Runnable command) {
        try {
            executor.execute(command);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static class PreloadThreadFactory implements ThreadFactory {

        public AtomicInteger threadCounter = new AtomicInteger(0);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            int threadIndex = threadCounter.incrementAndGet();
            return new Thread(r, "preload_thread_" + threadIndex);
        }
    }
}
