package com.android.common.content;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A one-shot background load: onPreExecute on the calling thread decides whether to run,
 * doInBackground runs on a worker thread and onPostExecute gets its result on the main thread.
 */
public abstract class AsyncLoader<Params, Progress, Result> {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public volatile boolean running;

    /**
     * Returns false to skip the load.
     */
    public boolean onPreExecute() {
        return true;
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    public boolean isRunning() {
        return running;
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        if (!onPreExecute()) {
            return;
        }
        running = true;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
