package app.cache.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Base for loggers that both print messages and write cache entries. Each setter returns this, so
 * configuration calls can be chained.
 */
public abstract class AbstractLogger implements LogPrinter, CacheWriter {
    public String tag;
    public int level;
    public boolean buffering;
    public boolean async;
    public boolean flush;
    /**
     * May be null, because setDelegate accepts null.
     */
    public LogPrinter delegate;

    public AbstractLogger(@NonNull String tag) {
        this.tag = tag;
    }

    public AbstractLogger setLevel(int level) {
        this.level = level;

        return this;
    }

    public AbstractLogger enableBuffering() {
        this.buffering = true;

        return this;
    }

    public AbstractLogger enableAsync() {
        this.async = true;

        return this;
    }

    public AbstractLogger enableFlush() {
        this.flush = true;

        return this;
    }

    /**
     * Unlike enableFlush, this can also clear the flag.
     */
    public AbstractLogger setFlush(boolean flush) {
      this.flush = flush;

      return this;
    }

    public AbstractLogger setDelegate(@Nullable LogPrinter printer) {
        delegate = printer;

        return this;
    }

    /**
     * Log the message at error level under the given tag.
     * @param tag message tag
     * @param message detail message
     */
    public void error(@Nullable String tag, @Nullable String message) {
        // Goes to LogPrinter's two-argument e, so the subclass decides where the message ends up.
        e(tag, message);
    }

    /**
     * Log the message at info level.
     * @param message detail message
     */
    public void log(@Nullable String message) {
        // Single-argument forms fall through to the subclass's own info, d, e and verbose
        // implementations.
        info(message);
    }

    /**
     * Log the message at info level under the given tag.
     * @param tag message tag
     * @param message detail message
     */
    public void log(@Nullable String tag, @Nullable String message) {
        i(tag, message);
    }

    /**
     * Log the message at info level under the given tag.
     * @param tag message tag
     * @param message detail message
     */
    public void info(@Nullable String tag, @Nullable String message) {
        i(tag, message);
    }

    /**
     * Log the message at info level under the given tag.
     * @param tag message tag
     * @param message detail message
     */
    /**
     * Same as {@link #info(String, String)}.
     */
    public void i(@Nullable String tag, @Nullable String message) {
        info(tag, message);
    }

    /**
     * Another name for i(tag, message).
     */
    public void infoat(@Nullable String tag, @Nullable String message) {
        i(tag, message);
    }

    /**
     * Log the message at debug level under the given tag.
     * @param tag message tag
     * @param message detail message
     */
    public void debug(@Nullable String tag, @Nullable String message) {
        d(tag, message);
    }

    /**
     * Log the message at debug level.
     * @param message detail message
     */
    public void debug(@Nullable String message) {
        d(message);
    }

    /**
     * Log the message and throwable at debug level.
     * @param message detail message
     * @param t throwable
     */
    public void d(@Nullable String message, @Nullable Throwable t) {
        // Goes to the subclass's debug(message, t).
        debug(message, t);
    }

    /**
     * Log the message at error level.
     * @param message detail message
     */
    public void error(@Nullable String message) {
        e(message);
    }

    /**
     * Log the message at verbose level.
     * @param message detail message
     */
    public void trace(@Nullable String message) {
        // Trace is written at verbose level; there is no separate trace level.
        verbose(message);
    }

    /**
     * Log the message at info level.
     * @param message detail message
     */
    public void print(@Nullable String message) {
        info(message);
    }

    /*
     * Callers reach the output of this logger under several names; each one returns this logger,
     * which routes the message to its delegate or its own outputs.
     */

    public AbstractLogger isConfigured() {
        return this;
    }

    public AbstractLogger getPrinter() {
        return this;
    }

    public AbstractLogger printer() {
        return this;
    }

    public AbstractLogger getWriter() {
        return this;
    }

    public AbstractLogger getGlobal() {
        return this;
    }

    public AbstractLogger writer() {
        return this;
    }

    public AbstractLogger getLog() {
        return this;
    }

    public AbstractLogger getLogWriter() {
        return this;
    }

    public AbstractLogger getDefault() {
        return this;
    }

    public AbstractLogger getDefaultLogger() {
        return this;
    }

    public AbstractLogger getFileLogger() {
        return this;
    }

    /**
     * Returns this logger itself, not the delegate field set by setDelegate.
     */
    public AbstractLogger getDelegate() {
        return this;
    }

    public AbstractLogger getLoggerImpl() {
        return this;
    }

    public AbstractLogger getRecorder() {
        return this;
    }

    public AbstractLogger detail() {
        return this;
    }

    public AbstractLogger inner() {
        return this;
    }

    public AbstractLogger getLogger() {
        return this;
    }

    public AbstractLogger getTracker() {
        return this;
    }

    public AbstractLogger persistent() {
        return this;
    }
}
