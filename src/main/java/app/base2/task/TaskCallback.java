package app.base2.task;

/**
 * Receives the outcome of a {@link BackgroundTask} on the main thread: exactly one of the two
 * methods is called.
 */
public interface TaskCallback<T> {

    void onComplete(T result);

    void onError(Throwable t);
}
