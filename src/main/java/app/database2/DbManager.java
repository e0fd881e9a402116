/*
 * Opens and evolves one SQLite file per manager. init records the file name and the table contract
 * classes, then forces a writable open so the inner DbOpenHelper runs onCreate or onUpgrade. Both
 * open paths build the helper lazily and, off the main thread, retry every 300 ms while the file
 * is locked. The helper turns on write-ahead logging, creates or upgrades each contract's table by
 * reflection, and adds fixed indexes and data fixes for note and notice tables. The statics
 * defaultDbVersion and upgradeFromVersion are shared by every manager, subclasses included.
 */
package app.database2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Looper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.group.cache.GroupUnreadMessageTable;
import app.util2.StringUtils3;
import app.database.TableContract;
import app.database.DbRegistry;

import java.sql.SQLException;

/**
 * Subclasses reuse all of this and differ only in their own static singleton and getInstance, so
 * the file a manager opens depends solely on what init was given.
 */
@NBSInstrumented
public class DbManager {
    /**
     * getInstance here only ever stores a plain DbManager; each subclass keeps its own static
     * field.
     */
    public static DbManager instance = null;
    public Context appContext = null;
    /**
     * Built on first use from dbName and then kept, so a later init with another name still opens
     * the first file.
     */
    public DbOpenHelper openHelper = null;
    /**
     * Copied from DbRegistry.dbVersion when DbRegistry is class-initialized; until then it is 0,
     * which SQLiteOpenHelper rejects as a version.
     */
    public static int defaultDbVersion;
    // -1 when the database was just created, otherwise the version it was upgraded from
    public static int upgradeFromVersion;
    /**
     * Must be set by init before any open, because a null name makes SQLiteOpenHelper open an
     * in-memory database.
     */
    public String dbName;
    /**
     * Each entry must be a TableContract with an accessible no-argument constructor; onCreate and
     * onUpgrade iterate this array and instantiate every class.
     */
    public Class[] tableClasses;

    public void onInitialized() {
    }

    public DbManager() {
    }

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton holds no
     * Activity.
     */
    public DbManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Synchronized on the class so concurrent first calls still build only one instance.
     */
    public static synchronized DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager(context.getApplicationContext());
        }
        return instance;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * The fields must be assigned before getWritableDb, since that call builds the helper from
     * dbName and may run onCreate or onUpgrade over tableClasses. A failed open yields null here
     * and is not reported.
     */
    public void init(String dbName, Class[] tableClasses) {
        this.dbName = dbName;
        this.tableClasses = tableClasses;
        getWritableDb();    // create tables
    }

    /**
     * Only SQLiteDatabaseLockedException is caught; other open failures propagate. On the main
     * thread a locked file returns null at once rather than blocking the UI; elsewhere it sleeps
     * 300 ms and tries again, so two locked attempts before success cost about 600 ms. An
     * interrupted sleep ends with null.
     */
    public SQLiteDatabase getReadableDb() {
        if (openHelper == null) {
            openHelper = new DbOpenHelper(appContext, dbName);
        }

        SQLiteDatabase database = null;
        try {
            database = openHelper.getReadableDatabase();
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    Thread.sleep(300);
                    return getReadableDb();
                } catch (InterruptedException retryInterruptedException) {
                    retryInterruptedException.printStackTrace();
                }
            }
        }
        return database;
    }

    /**
     * Uses the same lazy helper as getReadableDb; callers must handle null for any failure.
     */
    public SQLiteDatabase getWritableDb() {
        if (openHelper == null) {
            openHelper = new DbOpenHelper(appContext, dbName);
        }

        SQLiteDatabase database = null;
        try {
            // As on the readable path, only a locked database is retried off the main thread; any
            // other exception returns null.
            database = openHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof SQLiteDatabaseLockedException && Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    Thread.sleep(300);
                    return getWritableDb();
                } catch (InterruptedException retryInterruptedException) {
                    retryInterruptedException.printStackTrace();
                }
            }
        }
        return database;
    }

    /**
     * The name the DAOs use for getReadableDb().
     */
    public SQLiteDatabase getReadableDatabase() {
        return getReadableDb();
    }

    /**
     * The name the DAOs use for getWritableDb().
     */
    public SQLiteDatabase getWritableDatabase() {
        return getWritableDb();
    }

    /**
     * No catch and no retry: any failure from SQLiteOpenHelper.getWritableDatabase, a locked file
     * included, reaches the caller unchanged.
     */
    public SQLiteDatabase getWritableDbOrThrow() throws SQLException {
        if (openHelper == null) {
            openHelper = new DbOpenHelper(appContext, dbName);
        }

        return openHelper.getWritableDatabase();
    }

    /**
     * Static entry that lets the inner helper run the private prefix drop on a given manager.
     */
    public static void dropTablesFor(DbManager dbManager, SQLiteDatabase database, TableContract table) {
        dbManager.dropTablesByPrefix(database, table);
    }

    /**
     * Drops every table whose name begins with the contract's table name. SQLite's LIKE ignores
     * ASCII case, and an underscore in the base name matches any single character, so such near
     * matches are dropped as well.
     */
    private void dropTablesByPrefix(SQLiteDatabase database, TableContract tbContract) {
        String query = "select name from sqlite_master where type='table' and name like '" + tbContract.getTableName() + "%';";
        Cursor cursor = null;
        // The parameter is typed SQLiteDatabase, so any non-null database takes the
        // instrumentation branch.
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.rawQuery(query, null);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(database, query, null);
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("name");
                String subTableName = cursor.getString(index);
                // Each name is wrapped in double quotes so dropTable gets it as a quoted SQL
                // identifier.
                DbRegistry.dropTable(database, tbContract, String.format("\"%s\"", subTableName));
            }
            cursor.close();
        }
    }

    /**
     * Non-static inner class, so its callbacks read the owning manager's tableClasses and reach
     * its drop helper.
     */
    @NBSInstrumented
    public class DbOpenHelper extends SQLiteOpenHelper {

        /**
         * Takes the version current at construction; a later change to defaultDbVersion doesn't
         * affect an existing helper.
         */
        public DbOpenHelper(Context context, String name) {
            this(context, name, DbManager.defaultDbVersion);
        }

        public DbOpenHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Write-ahead logging lets readers run while a writer is active; API 16 and later set it
         * on the helper, older versions on the open database.
         */
        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.setWriteAheadLoggingEnabled(true);
            } else {
                db.enableWriteAheadLogging();
            }
        }

        /**
         * Runs only when the file has no schema yet. Contracts are created in array order; one
         * that can't be instantiated is printed and skipped, and the rest are still created.
         */
        @Override
        public void onCreate(SQLiteDatabase database) {
            upgradeFromVersion = -1;
            for (Class tableClass : tableClasses) {
                try {
                    TableContract tbContract = (TableContract) tableClass.newInstance();
                    DbRegistry.createTable(database, tbContract, tbContract.getTableName());
                    // Each extra step runs right after its own table is created, and the
                    // tableExists check skips it if the table is not there afterwards.
                    if (StringUtils3.isEqual(tbContract.getTableName(), "note_imgs") && DbRegistry.tableExists(database, "note_imgs")) {
                        if (!(database instanceof SQLiteDatabase)) {
                            database.execSQL("create unique index if not exists idx_select_image on note_imgs(id)");
                        } else {
                            NBSSQLiteInstrumentation.execSQL(database, "create unique index if not exists idx_select_image on note_imgs(id)");
                        }
                    }

                    if (StringUtils3.isEqual(tbContract.getTableName(), "note2") && DbRegistry.tableExists(database, "note2")) {
                        if (!(database instanceof SQLiteDatabase)) {
                            database.execSQL("create unique index if not exists idx_select_note on note2(local_id)");
                        } else {
                            NBSSQLiteInstrumentation.execSQL(database, "create unique index if not exists idx_select_note on note2(local_id)");
                        }
                    }

                    if (StringUtils3.isEqual(tbContract.getTableName(), "note_book2") && DbRegistry.tableExists(database, "note_book2")) {
                        if (!(database instanceof SQLiteDatabase)) {
                            database.execSQL("create unique index if not exists idx_select_notebook on note_book2(local_id)");
                        } else {
                            NBSSQLiteInstrumentation.execSQL(database, "create unique index if not exists idx_select_notebook on note_book2(local_id)");
                        }
                    }
                    // Copies send_sign into sendTag where it is null, then builds the indexes that
                    // include sendTag.
                    if (StringUtils3.isEqual(tbContract.getTableName(), "list_noticeinfo") && DbRegistry.tableExists(database, "list_noticeinfo")) {
                        if (!(database instanceof SQLiteDatabase)) {
                            database.execSQL("update list_noticeinfo set sendTag = send_sign where sendTag is null");
                        } else {
                            NBSSQLiteInstrumentation.execSQL(database, "update list_noticeinfo set sendTag = send_sign where sendTag is null");
                        }

                        if (!(database instanceof SQLiteDatabase)) {
                            database.execSQL("create index if not exists idx_select_notice_2 on list_noticeinfo(puid,sendTag,isread,readStatus)");
                        } else {
                            NBSSQLiteInstrumentation.execSQL(database, "create index if not exists idx_select_notice_2 on list_noticeinfo(puid,sendTag,isread,readStatus)");
                        }

                        if (!(database instanceof SQLiteDatabase)) {
                            database.execSQL("create index if not exists idx_select_notice_3 on list_noticeinfo(puid,folderId,sendTag,isread,readStatus)");
                        } else {
                            NBSSQLiteInstrumentation.execSQL(database, "create index if not exists idx_select_notice_3 on list_noticeinfo(puid,folderId,sendTag,isread,readStatus)");
                        }

                        // This index is unique, so two rows with the same puid, id and sendTag
                        // can't both be stored.
                        if (!(database instanceof SQLiteDatabase)) {
                            database.execSQL("create unique index if not exists idx_select_notice_4 on list_noticeinfo(puid,id,sendTag)");
                        } else {
                            NBSSQLiteInstrumentation.execSQL(database, "create unique index if not exists idx_select_notice_4 on list_noticeinfo(puid,id,sendTag)");
                        }

                        if (!(database instanceof SQLiteDatabase)) {
                            database.execSQL("create index if not exists idx_select_notice_5 on list_noticeinfo(puid,foldId)");
                        } else {
                            NBSSQLiteInstrumentation.execSQL(database, "create index if not exists idx_select_notice_5 on list_noticeinfo(puid,foldId)");
                        }
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Treats a lower stored version as an upgrade, so canUpgrade sees oldVersion greater than
         * newVersion instead of SQLiteOpenHelper's default downgrade exception.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }

        /**
         * Records the old version in the shared static, then walks tableClasses: missing tables
         * are created and existing ones kept unless canUpgrade refuses. Rows in kept tables are
         * not migrated by this method.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            upgradeFromVersion = oldVersion;
            for (Class tableClass : tableClasses) {
                try {
                    TableContract tbContract = (TableContract) tableClass.newInstance();
                    if (DbRegistry.tableExists(database, tbContract.getTableName())) {
                        // A table whose contract refuses the version change is dropped and
                        // recreated empty here.
                        if (!tbContract.canUpgrade(database, oldVersion, newVersion)) {
                            DbRegistry.dropTable(database, tbContract, tbContract.getTableName());
                            DbRegistry.createTable(database, tbContract, tbContract.getTableName());
                        }
                    } else {
                        DbRegistry.createTable(database, tbContract, tbContract.getTableName());
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            // Every table named with the GroupUnreadMessageTable prefix is dropped and not
            // recreated here.
            if (DbRegistry.hasTable(database, "groupUnreadMessage")) {
                dropTablesFor(DbManager.this, database, new GroupUnreadMessageTable());
            }
            // Duplicates have to go before the unique index, because SQLite won't build a unique
            // index over repeated keys. If rows with rowid 3 and 7 share one local_id, only rowid
            // 7 stays.
            if (DbRegistry.tableExists(database, "note2")) {

                boolean database_instanceof_SQLiteDatabase = database instanceof SQLiteDatabase;
                if (!database_instanceof_SQLiteDatabase) {
                    database.execSQL("delete from note2 where rowid not in(select max(rowid) from note2 group by local_id)");
                } else {
                    NBSSQLiteInstrumentation.execSQL(database, "delete from note2 where rowid not in(select max(rowid) from note2 group by local_id)");
                }

                if (!database_instanceof_SQLiteDatabase) {
                    database.execSQL("create unique index if not exists idx_select_note on note2(local_id)");
                } else {
                    NBSSQLiteInstrumentation.execSQL(database, "create unique index if not exists idx_select_note on note2(local_id)");
                }
            }
            // Unlike onCreate, this path creates neither idx_select_notice_4 nor the note_imgs and
            // note_book2 indexes.
            if (DbRegistry.tableExists(database, "list_noticeinfo")) {
                boolean database_instanceof_SQLiteDatabase = database instanceof SQLiteDatabase;
                if (!database_instanceof_SQLiteDatabase) {
                    database.execSQL("update list_noticeinfo set sendTag = send_sign where sendTag is null");
                } else {
                    NBSSQLiteInstrumentation.execSQL(database, "update list_noticeinfo set sendTag = send_sign where sendTag is null");
                }

                if (!database_instanceof_SQLiteDatabase) {
                    database.execSQL("create index if not exists idx_select_notice_2 on list_noticeinfo(puid,sendTag,isread,readStatus)");
                } else {
                    NBSSQLiteInstrumentation.execSQL(database, "create index if not exists idx_select_notice_2 on list_noticeinfo(puid,sendTag,isread,readStatus)");
                }

                if (!database_instanceof_SQLiteDatabase) {
                    database.execSQL("create index if not exists idx_select_notice_3 on list_noticeinfo(puid,folderId,sendTag,isread,readStatus)");
                } else {
                    NBSSQLiteInstrumentation.execSQL(database, "create index if not exists idx_select_notice_3 on list_noticeinfo(puid,folderId,sendTag,isread,readStatus)");
                }

                if (!database_instanceof_SQLiteDatabase) {
                    database.execSQL("create index if not exists idx_select_notice_5 on list_noticeinfo(puid,foldId)");
                } else {
                    NBSSQLiteInstrumentation.execSQL(database, "create index if not exists idx_select_notice_5 on list_noticeinfo(puid,foldId)");
                }
            }
        }

    }
}
