package app.api;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import app.util2.Logger2;

/**
 * Times named steps (for example opening a note): start notes the moment and logs the message;
 * a later start of the same name also logs how long it was since the previous one.
 */
public class LogTimer {

    private static final String TAG = "LogTimer";
    private static final Map<String, Long> startTimes = new HashMap<>();

    public static synchronized void start(String name, String message) {
        long now = SystemClock.elapsedRealtime();
        Long previous = startTimes.put(name, now);
        if (previous == null) {
            Logger2.info(TAG, name + ": " + message);
        } else {
            Logger2.info(TAG, name + ": " + message + " (+" + (now - previous) + "ms)");
        }
    }
}
