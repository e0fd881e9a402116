package app.cache.store;

import android.support.annotation.Nullable;

/**
 * Logging contract offered under two naming styles: short (v, d, i, w, e) and long (verbose,
 * debug, info, warn, error). Some forms take an optional tag and some a throwable, and all
 * arguments may be null. The set is not symmetric. There is no untagged v or w, so use verbose or
 * warn. There is no tagged debug with a throwable, so use d. Implementations decide where output
 * goes and which tag the untagged forms use.
 */
public interface LogPrinter {
    /**
     * Log the message at verbose level under the given tag.
     * @param tag message tag
     * @param message detail message
     */
    void v(@Nullable String tag, @Nullable String message);

    /**
     * Log the message at verbose level.
     * @param message detail message
     */
    void verbose(@Nullable String message);

    /**
     * Log the message at info level under the given tag.
     * @param key tag
     * @param message detail message
     */
    void i(@Nullable String key, @Nullable String message);

    /**
     * Log the message and throwable at verbose level under the given tag.
     * @param tag message tag
     * @param message detail message
     * @param t throwable
     */
    void verbose(@Nullable String tag, @Nullable String message, @Nullable Throwable t);

    /**
     * Log the message and throwable at verbose level.
     * @param message detail message
     * @param t throwable
     */
    void verbose(@Nullable String message, @Nullable Throwable t);

    /**
     * Log the message at debug level.
     * @param message detail message
     */
    void d(@Nullable String message);

    /**
     * Log the message at debug level under the given tag.
     * @param tag message tag
     * @param message detail message
     */
    void d(@Nullable String tag, @Nullable String message);

    /**
     * Log the message and throwable at debug level under the given tag.
     * @param tag message tag
     * @param message detail message
     * @param t throwable
     */
    void d(@Nullable String tag, @Nullable String message, @Nullable Throwable t);

    /**
     * Log the message and throwable at error level under the given tag.
     * @param tag message tag
     * @param message detail message
     * @param t throwable
     */
    void e(@Nullable String tag, @Nullable String message, @Nullable Throwable t);

    /**
     * Log the message and throwable at error level.
     * @param message detail message
     * @param t throwable
     */
    void error(@Nullable String message, @Nullable Throwable t);

    /**
     * Log the message at error level.
     * @param message detail message
     */
    void e(@Nullable String message);

    /**
     * Log the message at error level under the given tag.
     * @param tag message tag
     * @param message detail message
     */
    void e(@Nullable String tag, @Nullable String message);

    /**
     * Log the message and throwable at info level.
     * @param message detail message
     * @param t throwable
     */
    void info(@Nullable String message, @Nullable Throwable t);

    /**
     * Log the message at info level.
     * @param message detail message
     */
    void info(@Nullable String message);

    /**
     * Log the message and throwable at info level under the given tag.
     * @param tag message tag
     * @param message detail message
     * @param t throwable
     */
    void info(@Nullable String tag, @Nullable String message, @Nullable Throwable t);

    /**
     * Log the message and throwable at debug level.
     * @param message detail message
     * @param t throwable
     */
    void debug(@Nullable String message, @Nullable Throwable t);

    /**
     * Log the message at warn level under the given tag.
     * @param tag message tag
     * @param message detail message
     */
    void w(@Nullable String tag, @Nullable String message);

    /**
     * Log the message at warn level.
     * @param message detail message
     */
    void warn(@Nullable String message);

    /**
     * Log the message and throwable at warn level under the given tag.
     * @param tag message tag
     * @param message detail message
     * @param t throwable
     */
    void w(@Nullable String tag, @Nullable String message, @Nullable Throwable t);

    /**
     * Log the message and throwable at warn level.
     * @param message detail message
     * @param t throwable
     */
    void warn(@Nullable String message, @Nullable Throwable t);
}
