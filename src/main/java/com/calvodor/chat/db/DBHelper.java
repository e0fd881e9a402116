/*
 * Opens the chat SQLite database and keeps its schema at DATABASE_VERSION. If the file exists,
 * getWritableDatabase opens it directly, runs onCreate for stored version 0 or onUpgrade for
 * versions up to 3, and caches the handle; otherwise SQLiteOpenHelper creates the file and calls
 * onCreate itself. Both callbacks log failures inside their transaction instead of rethrowing
 * them.
 */
package com.calvodor.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.calvodor.chat.db.table.ChatRequests;
import com.calvodor.chat.db.table.ChatTableChatUsers;
import com.calvodor.chat.db.table.ChatTableChats;
import com.calvodor.chat.db.table.ChatTableChatsProperty;
import com.calvodor.chat.db.table.ChatTableDrafts;
import com.calvodor.chat.db.table.ChatTableMsgs;
import com.calvodor.sdkbase.ZalveToLog;

import java.io.File;

@NBSInstrumented
public class DBHelper extends SQLiteOpenHelper {
    // db version
    public static final int DATABASE_VERSION = 3;
    public File dbFile;

    /**
     * Reused while isOpen() is true; a closed or null handle makes the next call reopen the file.
     */
    private SQLiteDatabase mDirectDb;

    public final static String TAG = DBHelper.class.getSimpleName();

    public DBHelper(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
        dbFile = context.getDatabasePath(dbName);
    }

    /**
     * Synchronized so concurrent callers share one handle instead of opening and upgrading the
     * file twice.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (dbFile.exists()) {
            if (mDirectDb != null && mDirectDb.isOpen()) {
                return mDirectDb;
            }
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(dbFile.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            int oldV = sqLiteDatabase.getVersion();
            int newV = DATABASE_VERSION;

            // Example: a file at version 1 runs onUpgrade(db, 1, 3); an existing but unversioned
            // file reads 0 and gets every table created.
            if (oldV != newV) {
                ZalveToLog.i(TAG, String.format("getWritableDatabase() -- oldVersion: %d, newVersion: %d", oldV, newV));
                if (oldV == 0) {
                    onCreate(sqLiteDatabase);
                } else {
                    // A version above 3 gets no schema change and is returned as is.
                    if (oldV <= 3) {
                        onUpgrade(sqLiteDatabase, oldV, newV);
                    }
                }

                // Write-ahead logging is turned on only when the stored version differed, and only
                // on API 11 or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    sqLiteDatabase.enableWriteAheadLogging();
                }
            }

            // The opened database is kept and handed out again while it stays open.
            mDirectDb = sqLiteDatabase;
            return sqLiteDatabase;
        } else {
            return super.getWritableDatabase();
        }
    }

    /**
     * A failure partway rolls back the tables already made and the version; the exception is
     * logged, not rethrown.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            NBSSQLiteInstrumentation.execSQL(db,ChatTableChats.TABLE_CREATE);
            NBSSQLiteInstrumentation.execSQL(db,ChatTableChatUsers.TABLE_CREATE);
            NBSSQLiteInstrumentation.execSQL(db,ChatTableMsgs.TABLE_CREATE);
            NBSSQLiteInstrumentation.execSQL(db,ChatTableDrafts.TABLE_CREATE);
            NBSSQLiteInstrumentation.execSQL(db,ChatRequests.TABLE_CREATE);
            NBSSQLiteInstrumentation.execSQL(db,ChatTableChatsProperty.TABLE_CREATE);

            // The literal 3 must stay equal to DATABASE_VERSION, or the next open sees a mismatch
            // and runs onUpgrade.
            db.setVersion(3);
            db.setTransactionSuccessful();
            ZalveToLog.i(TAG, "onCreate--create table success.");
        } catch (Exception e) {
            ZalveToLog.w(TAG, "onCreate--create table error, info=" + e.getMessage());
            e.getStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        boolean upgradeSql = false;

        switch (oldVersion) {
            case 1:
                upgradeSql = true;
            // No break after case 1, so a version-1 database also gets every version-2 change.
            case 2:
                // These run before the transaction and outside its try, so each commits alone, and
                // an exception, such as adding a column that already exists, escapes onUpgrade
                // before the version is set.
                NBSSQLiteInstrumentation.execSQL(db,ChatRequests.TABLE_CREATE);

                NBSSQLiteInstrumentation.execSQL(db,ChatTableChatsProperty.TABLE_CREATE);

                NBSSQLiteInstrumentation.execSQL(db,String.format("ALTER TABLE %s ADD %s TEXT;", ChatTableMsgs.TABLE_NAME, ChatTableMsgs.CUSTOM_RECEIPT));
                NBSSQLiteInstrumentation.execSQL(db,String.format("ALTER TABLE %s ADD %s TEXT;", ChatTableMsgs.TABLE_NAME, ChatTableMsgs.AT_USER));
                NBSSQLiteInstrumentation.execSQL(db,String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;", ChatTableMsgs.TABLE_NAME, ChatTableMsgs.SYN_SL));
                NBSSQLiteInstrumentation.execSQL(db,String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;", ChatTableMsgs.TABLE_NAME, ChatTableMsgs.DELETE));
                NBSSQLiteInstrumentation.execSQL(db,String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;", ChatTableMsgs.TABLE_NAME, ChatTableMsgs.IS_HISTORY));
                break;
        }

        db.beginTransaction();
        try {
            // Only version-1 databases lack these member columns; they are added as TEXT without a
            // default, so existing rows read null.
            if (upgradeSql) {
                NBSSQLiteInstrumentation.execSQL(db,String.format("ALTER TABLE %s ADD %s TEXT;", ChatTableChatUsers.TABLE_NAME, ChatTableChatUsers.USER_NICKNAME));
                NBSSQLiteInstrumentation.execSQL(db,String.format("ALTER TABLE %s ADD %s TEXT;", ChatTableChatUsers.TABLE_NAME, ChatTableChatUsers.EXCOL_1));
                NBSSQLiteInstrumentation.execSQL(db,String.format("ALTER TABLE %s ADD %s TEXT;", ChatTableChatUsers.TABLE_NAME, ChatTableChatUsers.EXCOL_2));
                NBSSQLiteInstrumentation.execSQL(db,String.format("ALTER TABLE %s ADD %s TEXT;", ChatTableChatUsers.TABLE_NAME, ChatTableChatUsers.EXCOL_3));
            }

            // Set inside the transaction, so a failed ALTER above keeps the old version for the
            // next open to retry.
            db.setVersion(newVersion);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ZalveToLog.w(TAG, String.format("onUpgrade--from %d to %d error, info=%s", oldVersion, newVersion, e.getMessage()));
            e.getStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
