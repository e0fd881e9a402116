/*
 * Keeps one FileDbManager for the process, built lazily from the application context;
 * DbRegistry.initAll supplies fileDbName and fileTables.
 */
package app.database2;

import android.content.Context;

public class FileDbManager extends DbManager {
    public static FileDbManager fileInstance = null;

    public FileDbManager(Context context) {
        super(context);
    }

    public static synchronized FileDbManager getInstance(Context context) {
        if (fileInstance == null) {
            fileInstance = new FileDbManager(context.getApplicationContext());
        }
        return fileInstance;
    }
}
