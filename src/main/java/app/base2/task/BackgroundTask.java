package app.base2.task;

/**
 * Work that {@link TaskExecutor} runs off the main thread; its result goes to a
 * {@link TaskCallback}.
 */
public interface BackgroundTask<T> {

    /**
     * Runs on a worker thread. A thrown exception is passed to {@link TaskCallback#onError}.
     */
    T doInBackground() throws Exception;
}
