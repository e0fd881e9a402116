package app.mobile.base.log;

import app.cache.store.AbstractLogger;
import app.cache.store.FileLogger;

/**
 * App-wide log entry point; messages go to the day's disk log kept by {@link FileLogger}.
 */
public class AppLogger {

    public static AbstractLogger getLogger() {
        return FileLogger.getLogger();
    }
}
