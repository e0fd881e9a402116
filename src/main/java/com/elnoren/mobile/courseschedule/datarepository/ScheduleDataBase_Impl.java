/*
 * Supplies the concrete Room database behind ScheduleDataBase. Room calls createOpenHelper while
 * building the database, and its callback creates, drops or checks the schedule_info and week_info
 * tables. onOpen stores the open handle and starts invalidation tracking over those two tables.
 * clearAllTables empties both tables, and the DAO getters lazily create one DAO of each kind bound
 * to this database. Each execSQL statement runs directly on the handle unless the handle is a
 * framework SQLiteDatabase, in which case NBSSQLiteInstrumentation.execSQL runs the same SQL
 * instead.
 */
package com.elnoren.mobile.courseschedule.datarepository;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.common.module.curriculum.data.ScheduleDao;
import app.common.module.curriculum.data.ScheduleDaoImpl;
import app.common.module.curriculum.data.WeekDao;
import app.common.module.curriculum.data.WeekDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@NBSInstrumented
public class ScheduleDataBase_Impl extends ScheduleDataBase {
    /**
     * Volatile so that the unlocked null check in getScheduleDao sees a DAO that another thread
     * has finished assigning.
     */
    public volatile ScheduleDao scheduleDao;

    public volatile WeekDao weekDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate carries schema version 1. The two hash strings passed after it are compared
        // with the hash stored in room_master_table when the database opens, so a file created
        // with a different schema is rejected.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The handle is cast to Object before the instanceof test because
                // SupportSQLiteDatabase and SQLiteDatabase are unrelated types. Both branches
                // execute identical SQL.
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // puid alone is the primary key, so each puid has at most one schedule row.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `schedule_info` (`puid` TEXT NOT NULL, `curriculum` TEXT, `curriculumCode` TEXT, `lessonCode` TEXT, `currentWeek` TEXT, PRIMARY KEY(`puid`))");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `schedule_info` (`puid` TEXT NOT NULL, `curriculum` TEXT, `curriculumCode` TEXT, `lessonCode` TEXT, `currentWeek` TEXT, PRIMARY KEY(`puid`))");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // The composite key (puid, week) allows one lesson row per week for each puid.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `week_info` (`puid` TEXT NOT NULL, `week` TEXT NOT NULL, `lesson` TEXT, PRIMARY KEY(`puid`, `week`))");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `week_info` (`puid` TEXT NOT NULL, `week` TEXT NOT NULL, `lesson` TEXT, PRIMARY KEY(`puid`, `week`))");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // room_master_table records the schema identity of this file.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // Row id 42 holds the identity hash that Room compares on later opens. INSERT
                    // OR REPLACE keeps it a single row even if creation runs again.
                    _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a0d91505641839326ec64b3f0aac32fa\")");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a0d91505641839326ec64b3f0aac32fa\")");
                }
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("DROP TABLE IF EXISTS `schedule_info`");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `schedule_info`");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("DROP TABLE IF EXISTS `week_info`");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `week_info`");
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Callbacks registered on the database builder are notified only after the tables
                // exist.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase must be set before internalInitInvalidationTracker, which sets up
                // tracking on this same handle before any user callback sees it.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Rebuilds the expected shape of each table and compares it with what TableInfo.read
            // finds in the file. Any difference in columns, types, nullability or key order
            // throws.
            @Override
            public void validateMigration(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsSchedule_info = new HashMap<String, TableInfo.Column>(5);
                // Column arguments are name, type, notNull and primary-key position. For example,
                // puid is TEXT, NOT NULL and the first key column, while 0 marks a column outside
                // the key.
                _columnsSchedule_info.put("puid", new TableInfo.Column("puid", "TEXT", true, 1));
                _columnsSchedule_info.put("curriculum", new TableInfo.Column("curriculum", "TEXT", false, 0));
                _columnsSchedule_info.put("curriculumCode", new TableInfo.Column("curriculumCode", "TEXT", false, 0));
                _columnsSchedule_info.put("lessonCode", new TableInfo.Column("lessonCode", "TEXT", false, 0));
                _columnsSchedule_info.put("currentWeek", new TableInfo.Column("currentWeek", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSchedule_info = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSchedule_info = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSchedule_info = new TableInfo("schedule_info", _columnsSchedule_info, _foreignKeysSchedule_info, _indicesSchedule_info);
                final TableInfo _existingSchedule_info = TableInfo.read(_db, "schedule_info");
                // The exception text lists both the expected and the found schema so a mismatch
                // can be compared side by side.
                if (!_infoSchedule_info.equals(_existingSchedule_info)) {
                    throw new IllegalStateException("Migration didn't properly handle schedule_info(com.elnoren.mobile.courseschedule.bean.ScheduleInfo).\n"
                            + " Expected:\n" + _infoSchedule_info + "\n"
                            + " Found:\n" + _existingSchedule_info);
                }
                final HashMap<String, TableInfo.Column> _columnsWeek_info = new HashMap<String, TableInfo.Column>(3);
                _columnsWeek_info.put("puid", new TableInfo.Column("puid", "TEXT", true, 1));
                // Key position 2 makes week the second key column, matching PRIMARY KEY(puid,
                // week) in createAllTables.
                _columnsWeek_info.put("week", new TableInfo.Column("week", "TEXT", true, 2));
                _columnsWeek_info.put("lesson", new TableInfo.Column("lesson", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWeek_info = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWeek_info = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoWeek_info = new TableInfo("week_info", _columnsWeek_info, _foreignKeysWeek_info, _indicesWeek_info);
                final TableInfo _existingWeek_info = TableInfo.read(_db, "week_info");
                if (!_infoWeek_info.equals(_existingWeek_info)) {
                    throw new IllegalStateException("Migration didn't properly handle week_info(com.elnoren.mobile.courseschedule.bean.WeekInfo).\n"
                            + " Expected:\n" + _infoWeek_info + "\n"
                            + " Found:\n" + _existingWeek_info);
                }
            }
        }, "a0d91505641839326ec64b3f0aac32fa", "0e9a0f9545b8655d5b366a7eeaf67c34");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory from the builder's configuration opens the file; the callback above drives
        // creation, migration checks and opening.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Only writes to these two tables trigger change notifications for observers.
        return new InvalidationTracker(this, "schedule_info", "week_info");
    }

    @Override
    public void clearAllTables() {
        // Asserts that the call is not made on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both DELETEs share one transaction, so the tables are emptied together or, if either
            // statement fails, left unchanged.
            super.beginTransaction();
            if (!((Object) _db instanceof SQLiteDatabase)) {
                _db.execSQL("DELETE FROM `schedule_info`");
            } else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `schedule_info`");
            }
            if (!((Object) _db instanceof SQLiteDatabase)) {
                _db.execSQL("DELETE FROM `week_info`");
            } else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `week_info`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint moves write-ahead-log pages into the main file before VACUUM shrinks
            // it. The cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it is skipped if an outer transaction
            // is still open.
            if (!_db.inTransaction()) {
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("VACUUM");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "VACUUM");
                }
            }
        }
    }

    @Override
    public ScheduleDao getScheduleDao() {
        // Fast path without locking once the DAO exists. The check inside synchronized(this) makes
        // a single DAO per database even when threads race.
        if (scheduleDao != null) {
            return scheduleDao;
        } else {
            synchronized(this) {
                if(scheduleDao == null) {
                    scheduleDao = new ScheduleDaoImpl(this);
                }
                return scheduleDao;
            }
        }
    }

    @Override
    public WeekDao getWeekDao() {
        // Same lazy, locked creation as getScheduleDao, guarded by the same monitor.
        if (weekDao != null) {
            return weekDao;
        } else {
            synchronized(this) {
                if(weekDao == null) {
                    weekDao = new WeekDaoImpl(this);
                }
                return weekDao;
            }
        }
    }
}
