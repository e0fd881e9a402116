/*
 * Implements every LogPrinter method the same way. Each one builds a LogcatLog from the current
 * time, an android.util.Log level, a tag, the message and, where given, a throwable. It then hands
 * the record to a fresh Logger2 file builder with cleanup enabled and calls write. Levels follow
 * the method name: v and verbose map to VERBOSE, d and debug to DEBUG, i and info to INFO, w and
 * warn to WARN, e and error to ERROR. Overloads with a tag parameter use that argument. The others
 * use the tag field.
 */
package app.cache.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.elnoren.android.log.LogcatLog;

public class LogcatLogger implements LogPrinter {
    /**
     * Default tag for overloads without a tag argument. Where a tag parameter exists it shadows
     * this field, so a null argument stays null and does not fall back to this value.
     */
    public String tag;

    public LogcatLogger(@NonNull String tag) {
        this.tag = tag;
    }


    @Override
    public void verbose(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        // The timestamp is taken at call time and stored in the record, so it reflects when the
        // message was logged.
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.VERBOSE, tag, message, t);

        // Each call gets a new builder from Logger2, so no builder state carries from one message
        // to the next; cleanup is requested on every write.
        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void info(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.INFO, tag, message, t);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void verbose(@Nullable String message) {
        // With no throwable, the four-argument LogcatLog constructor is used. The tag is the
        // field, since this overload takes none.
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.VERBOSE, tag, message);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void d(@Nullable String message) {
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.DEBUG, tag, message);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void info(@Nullable String message, @Nullable Throwable t) {
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.INFO, tag, message, t);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    /**
     * i logs at INFO, the same level as info, but it takes its tag from the argument rather than
     * the field.
     */
    @Override
    public void i(@Nullable String tag, @Nullable String message) {
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.INFO, tag, message);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void v(@Nullable String tag, @Nullable String message) {
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.VERBOSE, tag, message);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void w(@Nullable String tag, @Nullable String message) {
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.WARN, tag, message);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void debug(@Nullable String message, @Nullable Throwable t) {
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.DEBUG, tag, message, t);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void warn(@Nullable String message) {
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.WARN, tag, message);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void verbose(@Nullable String message, @Nullable Throwable t) {
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.VERBOSE, tag, message, t);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void d(@Nullable String tag, @Nullable String message) {
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.DEBUG, tag, message);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void e(@Nullable String message) {
        // Single-argument e writes at ERROR under the field tag, as does error(message, t) below.
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.ERROR, tag, message);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void w(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.WARN, tag, message, t);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void info(@Nullable String message) {
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.INFO, tag, message);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void warn(@Nullable String message, @Nullable Throwable t) {
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.WARN, tag, message, t);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void d(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.DEBUG, tag, message, t);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void e(@Nullable String tag, @Nullable String message) {
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.ERROR, tag, message);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void error(@Nullable String message, @Nullable Throwable t) {
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.ERROR, tag, message, t);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }

    @Override
    public void e(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        LogcatLog log = new LogcatLog(System.currentTimeMillis(), Log.ERROR, tag, message, t);

        Logger2.createFileLogBuilder().setLog(log).enableCleanup().write();
    }
}
