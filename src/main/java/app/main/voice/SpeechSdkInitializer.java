package app.main.voice;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;

/**
 * Sets up the speech SDK once per process before a recognizer is created.
 */
public class SpeechSdkInitializer {

    private static boolean initialized;

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
        initialized = true;
    }
}
