/*
 * Keeps one LogDbManager for the process, built lazily from the application context;
 * DbRegistry.initAll supplies logDbName and logTables.
 */
package app.database2;

import android.content.Context;

public class LogDbManager extends DbManager {
    public static LogDbManager logInstance = null;

    public LogDbManager(Context context) {
        super(context);
    }

    public static synchronized LogDbManager getInstance(Context context) {
        if (logInstance == null) {
            logInstance = new LogDbManager(context.getApplicationContext());
        }
        return logInstance;
    }

}
