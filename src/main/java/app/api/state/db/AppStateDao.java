package app.api.state.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DbRegistry;
import app.database2.MainDbHolder;

/**
 * Reads the pending app list changes of an account from the main database.
 */
public class AppStateDao extends MainDbHolder {

    public static AppStateDao instance;
    public static boolean tableReady;

    public AppStateDao(Context context) {
        super(context);
    }

    public static synchronized AppStateDao getInstance(Context context) {
        if (instance == null) {
            // Holds the application context so the singleton does not keep an activity alive.
            instance = new AppStateDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The table is not part of the database's table list, so it is created on first use.
     */
    private synchronized SQLiteDatabase openDb() {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (!tableReady) {
            DbRegistry.createTable(db, new AppStateTable(), AppStateTable.TABLE_NAME);
            tableReady = true;
        }
        return db;
    }

    /**
     * True when the account has a pending change of the given state for the app.
     */
    public boolean hasAppState(String aid, String uid, int state) {
        SQLiteDatabase db = openDb();
        Cursor cursor = db.query(AppStateTable.TABLE_NAME, new String[]{AppStateTable.COLUMN_AID},
                AppStateTable.COLUMN_AID + " = ? and " + AppStateTable.COLUMN_UID + " = ? and "
                        + AppStateTable.COLUMN_STATE + " = ?",
                new String[]{aid == null ? "" : aid, uid == null ? "" : uid, String.valueOf(state)},
                null, null, null);
        return exist(cursor);
    }
}
