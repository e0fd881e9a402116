package media.utils;

import android.util.Log;

/**
 * Log output of the video player, under one tag.
 */
public class VideoLog {

    public static final String TAG = "VideoPlayer";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
