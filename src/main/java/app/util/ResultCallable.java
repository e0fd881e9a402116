package app.util;

/**
 * A piece of work that gives a result and may throw anything.
 */
public interface ResultCallable<T> {
    T run() throws Throwable;
}
