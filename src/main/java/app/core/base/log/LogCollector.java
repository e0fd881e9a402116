package app.core.base.log;

import android.util.Log;

/**
 * Collects error lines of the app's own features under a tag, for the log output.
 */
public class LogCollector {

    public static LogCollector instance;

    public static LogCollector getInstance() {
        if (instance == null) {
            synchronized (LogCollector.class) {
                if (instance == null) {
                    instance = new LogCollector();
                }
            }
        }
        return instance;
    }

    public void error(String tag, String msg) {
        Log.e(tag, msg == null ? "" : msg);
    }
}
