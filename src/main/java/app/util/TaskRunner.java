package app.util;

/**
 * Runs work on the calling thread and turns any throwable into a printed stack trace.
 */
public class TaskRunner {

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
