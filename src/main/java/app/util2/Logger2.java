package app.util2;

import android.util.Log;

/**
 * Debug log helper. Messages go to logcat only while {@link #enabled} is true.
 */
public class Logger2 {

    public static final String DEFAULT_TAG = "Logger2";

    public static boolean enabled = true;

    private static final Logger2 INSTANCE = new Logger2();

    public static Logger2 getInstance() {
        return INSTANCE;
    }

    /**
     * Debug message under DEFAULT_TAG.
     */
    public void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    /**
     * Debug message under DEFAULT_TAG.
     */
    public static void log(String msg) {
        d(DEFAULT_TAG, msg);
    }

    /**
     * Debug message under DEFAULT_TAG, built with {@link String#format(String, Object...)}.
     */
    public static void logf(String format, Object... args) {
        if (enabled) {
            d(DEFAULT_TAG, String.format(format, args));
        }
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg), tr);
        }
    }

    public static void debug(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.v(tag, String.valueOf(msg), tr);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    public static void error(String msg) {
        error(DEFAULT_TAG, msg);
    }
}
