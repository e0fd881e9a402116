/*
 * Keeps one NoteDbManager for the process, built lazily from the application context;
 * DbRegistry.initAll supplies noteDbName and noteTables.
 */
package app.database2;

import android.content.Context;

public class NoteDbManager extends DbManager {
    public static NoteDbManager noteInstance = null;

    public NoteDbManager(Context context) {
        super(context);
    }

    public static synchronized NoteDbManager getInstance(Context context) {
        if (noteInstance == null) {
            noteInstance = new NoteDbManager(context.getApplicationContext());
        }
        return noteInstance;
    }
}
