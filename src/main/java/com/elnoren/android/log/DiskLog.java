/*
 * Wraps another Log with optional prefix and suffix text and stamps it with the time of
 * construction. string() joins the time line, prefix, wrapped log text and suffix with newlines,
 * skipping any null part.
 */
package com.elnoren.android.log;

import android.support.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DiskLog extends Log {

    /**
     * SimpleDateFormat is not thread-safe, so each DiskLog formats with its own copy of this pattern.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * A fresh formatter is built from the shared pattern, so the shared instance is never used to
     * format.
     */
    public final String time = new SimpleDateFormat(TIME_FORMAT.toPattern()).format(new Date());
    public final Log log;
    public final String prefix;
    public final String suffix;

    public DiskLog(Log log, String prefix, String suffix) {
        this.log = log;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Nullable
    @Override
    public String string() {
        if (this.log == null && prefix == null && suffix != null) {
            return null;
        }

        // For example, prefix "start", a log rendering "x" and a null suffix give "log time:
        // <time>\nstart\nx".
        String log = "log time: " + time;
        if (this.prefix != null) {
            log += "\n" + this.prefix;
        }
        if (this.log != null) {
            log += "\n" + this.log.string();
        }
        if (this.suffix != null) {
            log += "\n" + this.suffix;
        }
        return log;
    }

}
