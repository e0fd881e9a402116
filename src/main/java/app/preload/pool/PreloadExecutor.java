/*
 * Wraps a thread pool that runs preload jobs on named threads and reports whether each job was
 * accepted.
 */
package app.preload.pool;

import android.support.annotation.NonNull;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PreloadExecutor {

    public ThreadPoolExecutor executor;
    public PreloadExecutor(int threadCount){
        ThreadFactory threadFactory = new PreloadThreadFactory();
        // A SynchronousQueue stores no jobs, so each job needs an idle or new thread. With
        // threadCount 4, at most 5 jobs run at once; a sixth is rejected and submitTask returns
        // false. Idle threads, including the core one, exit after 10 seconds.
        executor = new ThreadPoolExecutor(1, threadCount + 1,10, TimeUnit.SECONDS,new SynchronousQueue<>(),threadFactory);
        executor.allowCoreThreadTimeOut(true);
    }

    public boolean submitTask(Runnable runnable){
        try {
            executor.execute(runnable);
            return true;
        }catch (Throwable e){
            e.printStackTrace();
        }
        return false;
    }

    public static class PreloadThreadFactory implements ThreadFactory{

        public AtomicInteger threadCounter = new AtomicInteger(0);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            // Threads are named preload_thread_1, preload_thread_2 and so on, counting from 1.
            return new Thread(r,"preload_thread_" + threadCounter.incrementAndGet());
        }
    }
}
