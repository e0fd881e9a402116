package app.cache.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class AbstractLogger implements LogPrinter, CacheWriter {
    public String tag;
    public int level;
    public boolean buffering;
    public boolean async;
    public boolean flush;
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
        e(tag, message);
    }

    /**
     * Log the message at info level.
     * @param message detail message
     */
    public void log(@Nullable String message) {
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
}
