package app.cache.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;

/**
 * Writes each message as one line "LEVEL/tag: message" (and the stack trace of a throwable) to
 * the day's disk log of {@link Logger2}. Messages below the level set by setLevel are dropped.
 */
public class FileLogger implements LogPrinter {
    public String tag;
    public int level;

    public FileLogger(@NonNull String tag) {
        this.tag = tag;
    }

    public FileLogger setLevel(int level) {
        this.level = level;
        return this;
    }

    public static DirectoryLogBuilder createDirectoryLogBuilder(@NonNull File directory) {
        return Logger2.createDirectoryLogBuilder(directory);
    }

    public static AbstractLogger getLogger() {
        return Logger2.getLogger();
    }

    public static int priority(String level) {
        switch (level) {
            case "V":
                return Log.VERBOSE;
            case "D":
                return Log.DEBUG;
            case "I":
                return Log.INFO;
            case "W":
                return Log.WARN;
            default:
                return Log.ERROR;
        }
    }

    public void write(String level, @Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        if (priority(level) < this.level) {
            return;
        }
        String line = level + "/" + tag + ": " + message;
        if (t != null) {
            line += "\n" + Log.getStackTraceString(t);
        }
        Logger2.createFileLogBuilder().setTextLog(line).write();
    }

    @Override
    public void v(@Nullable String tag, @Nullable String message) {
        write("V", tag, message, null);
    }

    @Override
    public void verbose(@Nullable String message) {
        write("V", tag, message, null);
    }

    @Override
    public void i(@Nullable String key, @Nullable String message) {
        write("I", key, message, null);
    }

    @Override
    public void verbose(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        write("V", tag, message, t);
    }

    @Override
    public void verbose(@Nullable String message, @Nullable Throwable t) {
        write("V", tag, message, t);
    }

    @Override
    public void d(@Nullable String message) {
        write("D", tag, message, null);
    }

    @Override
    public void d(@Nullable String tag, @Nullable String message) {
        write("D", tag, message, null);
    }

    @Override
    public void d(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        write("D", tag, message, t);
    }

    @Override
    public void e(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        write("E", tag, message, t);
    }

    @Override
    public void error(@Nullable String message, @Nullable Throwable t) {
        write("E", tag, message, t);
    }

    @Override
    public void e(@Nullable String message) {
        write("E", tag, message, null);
    }

    @Override
    public void e(@Nullable String tag, @Nullable String message) {
        write("E", tag, message, null);
    }

    @Override
    public void info(@Nullable String message, @Nullable Throwable t) {
        write("I", tag, message, t);
    }

    @Override
    public void info(@Nullable String message) {
        write("I", tag, message, null);
    }

    @Override
    public void info(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        write("I", tag, message, t);
    }

    @Override
    public void debug(@Nullable String message, @Nullable Throwable t) {
        write("D", tag, message, t);
    }

    @Override
    public void w(@Nullable String tag, @Nullable String message) {
        write("W", tag, message, null);
    }

    @Override
    public void warn(@Nullable String message) {
        write("W", tag, message, null);
    }

    @Override
    public void w(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        write("W", tag, message, t);
    }

    @Override
    public void warn(@Nullable String message, @Nullable Throwable t) {
        write("W", tag, message, t);
    }
}
