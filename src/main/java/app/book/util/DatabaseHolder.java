package app.book.util;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.database.DbRegistry;
import app.database.TableContract;
import app.notes.SchemaTables;
import app.reader.util.ReaderUserUtils;

/**
 * Holds the reader's user database, the file USER_DB_NAME in the current reader user's folder,
 * with the reader's tables of SchemaTables. It stays open until close(), which the reader calls
 * when its user changes.
 */
public class DatabaseHolder {

    public static final String USER_DB_NAME = "userdata.db";

    public static SQLiteDatabase database;
    public static String databasePath;

    /**
     * Opens the current user's database, creating the file and any missing table; a database
     * opened for another user folder is closed first.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        String path = new File(ReaderUserUtils.getCurUserRootDir(), USER_DB_NAME).getAbsolutePath();
        if (database != null && database.isOpen() && path.equals(databasePath)) {
            return database;
        }
        close();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        TableContract[] tables = {
                new SchemaTables.ReadSettingsTable(), new SchemaTables.ShareRecordsTable(),
                new SchemaTables.BookMarkCloudLogTable(), new SchemaTables.NoteCloudLogTable(),
                new SchemaTables.CloudSettingsTable(), new SchemaTables.DbVersionTable(),
                new SchemaTables.BookFontTable(), new SchemaTables.BookMarkTable(),
                new SchemaTables.BookNoteTable(), new SchemaTables.CommentTable()
        };
        for (TableContract table : tables) {
            DbRegistry.register(db, table, table.getTableName());
        }
        database = db;
        databasePath = path;
        return database;
    }

    public static synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
        databasePath = null;
    }
}
