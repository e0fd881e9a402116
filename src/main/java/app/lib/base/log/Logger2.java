package app.lib.base.log;

import android.util.Log;

/**
 * Logcat logger with one level threshold. Messages below the level set by setLevel are dropped;
 * Integer.MAX_VALUE turns all output off.
 */
public class Logger2 {
    public static int level = Log.VERBOSE;
    public static String tag = "Logger2";

    /**
     * @param level lowest android.util.Log priority that is still printed
     * @param tag   prefix put in front of each message tag
     */
    public static void setLevel(int level, String tag) {
        Logger2.level = level;
        if (tag != null) {
            Logger2.tag = tag;
        }
    }

    public static boolean isLoggable(int priority) {
        return priority >= level;
    }

    public static void log(String tag, String message) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(Logger2.tag + "-" + tag, String.valueOf(message));
        }
    }

    public static void error(String tag, String message) {
        if (isLoggable(Log.ERROR)) {
            Log.e(Logger2.tag + "-" + tag, String.valueOf(message));
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.ERROR)) {
            Log.e(Logger2.tag + "-" + tag, String.valueOf(message), throwable);
        }
    }
}
