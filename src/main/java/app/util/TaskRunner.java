package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the calling thread and turns any throwable into a printed stack trace.
 */
public class TaskRunner {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Runs the work on a background thread; a throwable is printed.
     */
    public static void execute(final ThrowingRunnable runnable) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                runQuietly(runnable);
            }
        });
    }

    public static void runQuietly(ThrowingRunnable runnable) {
        try {
            runnable.run();
        } catch (Throwable t) {
            t.printStackTrace();
        }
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
}
