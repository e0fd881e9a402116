/*
 * Builds one logcat-style line "time P/tag: message" at construction, optionally followed by a
 * stack trace, and string() returns it.
 */
package com.elnoren.android.log;

import android.support.annotation.Nullable;

import java.text.SimpleDateFormat;

public class LogcatLog extends Log {

    /**
     * The shared format is not thread-safe; it is used here only while synchronized on it.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public final String logcat;

    public LogcatLog(long time, int priority, @Nullable String tag, @Nullable String message) {
        // For example, priority WARN, tag "Net" and message "timeout" give "<time> W/Net:
        // timeout"; null tag or message appear as "null".
        this.logcat = formatTime(time) + " " + method(priority) + "/" + tag + ": " + message;
    }


    public LogcatLog(long time, int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable throwable) {
        this.logcat = formatTime(time) + " " + method(priority) + "/" + tag + ": " + message + "\n" + android.util.Log.getStackTraceString(throwable);
    }

    private static String formatTime(long time) {
        // The format is shared and static, so callers on different threads take turns on its lock.
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(time);
        }
    }

    /**
     * Maps each Android log priority to its one-letter code.
     */
    public static String method(int priority) {
        if (priority == android.util.Log.VERBOSE) {
            return "V";
        } else if (priority == android.util.Log.DEBUG) {
            return "D";
        } else if (priority == android.util.Log.INFO) {
            return "I";
        } else if (priority == android.util.Log.WARN) {
            return "W";
        } else if (priority == android.util.Log.ERROR) {
            return "E";
        }
        // Any other priority, such as ASSERT, gives null, which prints as "null" in the line.
        return null;
    }

    @Nullable
    @Override
    public String string() {
        return logcat;
    }
}
