package app.util;

/**
 * A piece of work that may throw anything.
 */
public interface ThrowingRunnable {
    void run() throws Throwable;
}
