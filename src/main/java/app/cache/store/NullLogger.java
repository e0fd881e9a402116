/*
 * Discards everything. It extends AbstractLogger and gives every printer method and every writer
 * method an empty body. The writer methods are put, append, replace, store and save, each in
 * one-key and two-key forms. Every convenience method in AbstractLogger forwards to one of these
 * overrides, so all of them end here without output. The level, flags and delegate set through the
 * base builders are read by nothing here.
 */
package app.cache.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class NullLogger extends AbstractLogger {

    public NullLogger(@NonNull String tag) {
        super(tag);
    }

    /**
     * AbstractLogger's log(message) and print(message) both forward here, so they are silent too.
     */
    @Override
    public void info(@Nullable String message) {

    }

    /**
     * Key, data and serializer are all ignored, and the serializer is never called. A serializer
     * that would throw therefore raises nothing through this logger.
     */
    @Override
    public <T> void put(@Nullable String key, @Nullable T data, @Nullable Serializer<T> serializer) {
        // no op
    }

    @Override
    public <T> void put(@Nullable String key1, @Nullable String key2, @Nullable T data, @Nullable Serializer<T> serializer) {
        // no op
    }

    @Override
    public void verbose(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {

    }

    @Override
    public void debug(@Nullable String message, @Nullable Throwable t) {

    }

    @Override
    public void warn(@Nullable String message) {

    }

    @Override
    public <T> void append(@Nullable String key, @Nullable T data, @Nullable Serializer<T> serializer) {

    }

    @Override
    public <T> void append(@Nullable String key1, @Nullable String key2, @Nullable T data, @Nullable Serializer<T> serializer) {

    }

    @Override
    public void info(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {

    }

    @Override
    public void warn(@Nullable String message, @Nullable Throwable t) {

    }

    @Override
    public void verbose(@Nullable String message) {

    }

    @Override
    public <T> void replace(@Nullable String key, @Nullable T data, @Nullable Serializer<T> serializer) {

    }

    @Override
    public <T> void replace(@Nullable String key, @Nullable String key2, @Nullable T data, @Nullable Serializer<T> serializer) {

    }

    @Override
    public void verbose(@Nullable String message, @Nullable Throwable t) {

    }

    /**
     * Receives AbstractLogger's debug(message). The d(message, t) helper there forwards instead to
     * debug(message, t), which is also empty.
     */
    @Override
    public void d(@Nullable String message) {

    }

    @Override
    public <T> void store(@Nullable String key, @Nullable T data, @Nullable Serializer<T> serializer) {

    }

    @Override
    public void d(@Nullable String tag, @Nullable String message) {

    }

    @Override
    public <T> void store(@Nullable String key, @Nullable String key2, @Nullable T data, @Nullable Serializer<T> serializer) {

    }

    @Override
    public void d(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {

    }

    @Override
    public void error(@Nullable String message, @Nullable Throwable t) {

    }

    @Override
    public void e(@Nullable String message) {

    }

    @Override
    public <T> void save(@Nullable String key, @Nullable T data, @Nullable Serializer<T> serializer) {

    }

    @Override
    public void e(@Nullable String tag, @Nullable String message) {

    }

    @Override
    public <T> void save(@Nullable String key1, @Nullable String key2, @Nullable T data, @Nullable Serializer<T> serializer) {

    }

    @Override
    public void e(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {

    }

    @Override
    public void info(@Nullable String message, @Nullable Throwable t) {

    }

    /**
     * AbstractLogger's info(tag, message), log(tag, message) and infoat all forward to i, so this
     * empty override is where those calls end.
     */
    @Override
    public void i(@Nullable String tag, @Nullable String message) {

    }

    @Override
    public void v(@Nullable String tag, @Nullable String message) {

    }

    @Override
    public void w(@Nullable String tag, @Nullable String message) {

    }

    @Override
    public void w(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {

    }
}
