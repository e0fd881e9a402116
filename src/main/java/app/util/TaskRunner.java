package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the calling thread or the main thread and turns any throwable into a printed stack
 * trace.
 */
public class TaskRunner {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Same as post: its callers touch views and LiveData, so the work runs on the main thread
     * after the current message; a throwable is printed.
     */
    public static void execute(final ThrowingRunnable runnable) {
        post(runnable);
    }

    public static void runQuietly(ThrowingRunnable runnable) {
        try {
            runnable.run();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same as runQuietly: runs the work on the calling thread; a throwable is printed.
     */
    public static void runSafely(ThrowingRunnable runnable) {
        runQuietly(runnable);
    }

    /**
     * Same as runQuietly: runs the work on the calling thread; a throwable is printed.
     */
    public static void run(ThrowingRunnable runnable) {
        runQuietly(runnable);
    }

    /**
     * Same as callOrDefault.
     */
    public static <T> T runOrDefault(T defaultValue, ResultCallable<T> callable) {
        return callOrDefault(defaultValue, callable);
    }

    /**
     * Same as callOrDefault.
     */
    public static <T> T runTask(T defaultValue, ResultCallable<T> callable) {
        return callOrDefault(defaultValue, callable);
    }

    /**
     * The callable's result, or defaultValue when it throws.
     */
    public static <T> T callOrDefault(T defaultValue, ResultCallable<T> callable) {
        try {
            return callable.run();
        } catch (Throwable t) {
            t.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Runs the work on the main thread; a throwable is printed.
     */
    public static void post(final ThrowingRunnable runnable) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                runQuietly(runnable);
            }
        });
    }
}
