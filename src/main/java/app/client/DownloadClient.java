package app.client;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the download requests of the bookshelf on its own threads. init keeps the context, start
 * opens the threads and release closes them; requests are taken only in between.
 */
public class DownloadClient {

    public static final int THREAD_COUNT = 3;

    public Context context;
    public ExecutorService executor;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void start() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(THREAD_COUNT);
        }
    }

    public synchronized boolean isReady() {
        return context != null && executor != null && !executor.isShutdown();
    }

    /**
     * Runs the job on the client's threads; false when the client is not started.
     */
    public synchronized boolean execute(Runnable job) {
        if (!isReady()) {
            return false;
        }
        executor.execute(job);
        return true;
    }

    public synchronized void release() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public Context getContext() {
        return context;
    }
}
