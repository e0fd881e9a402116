package com.elnoren.mobile.office.datarepository;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import app.punch.remind.db.RemindConfigDao;
import app.punch.remind.db.RemindConfigDaoImpl;
import app.punch.remind.db.RemindDao;
import app.punch.remind.db.RemindInfoDao;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room's implementation of WiFiDataBase, written the way Room generates it: the two tables of
 * RemindInfo and RemindConfig and the hand-written DAOs.
 */
@SuppressWarnings("unchecked")
public class WiFiDataBase_Impl extends WiFiDataBase {
    public static final String IDENTITY_HASH = "5d2c8a3e7f41b6c09e1a2f3b4c5d6e7f";
    public static final String CREATE_REMIND = "CREATE TABLE IF NOT EXISTS `punch_remind` (`remindId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `puid` TEXT, `looperType` INTEGER NOT NULL, `remindTime` INTEGER NOT NULL, `happenTime` INTEGER NOT NULL, `operation` INTEGER NOT NULL, `remindType` INTEGER NOT NULL, `title` TEXT, `content` TEXT, `read` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `repeat` TEXT, `open` INTEGER NOT NULL)";
    public static final String CREATE_CONFIG = "CREATE TABLE IF NOT EXISTS `punch_remind_config` (`id` INTEGER NOT NULL, `bindRemindId` INTEGER NOT NULL, `clockId1` INTEGER NOT NULL, `clockId2` INTEGER NOT NULL, `clockId3` INTEGER NOT NULL, `clockId4` INTEGER NOT NULL, `clockId5` INTEGER NOT NULL, `clockId6` INTEGER NOT NULL, `clockId7` INTEGER NOT NULL, PRIMARY KEY(`id`))";

    public volatile RemindInfoDao _remindInfoDao;
    public volatile RemindConfigDao _remindConfigDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL(CREATE_REMIND);
                _db.execSQL(CREATE_CONFIG);
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"" + IDENTITY_HASH + "\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `punch_remind`");
                _db.execSQL("DROP TABLE IF EXISTS `punch_remind_config`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void validateMigration(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsRemind = new HashMap<String, TableInfo.Column>(13);
                _columnsRemind.put("remindId", new TableInfo.Column("remindId", "INTEGER", true, 1));
                _columnsRemind.put("puid", new TableInfo.Column("puid", "TEXT", false, 0));
                _columnsRemind.put("looperType", new TableInfo.Column("looperType", "INTEGER", true, 0));
                _columnsRemind.put("remindTime", new TableInfo.Column("remindTime", "INTEGER", true, 0));
                _columnsRemind.put("happenTime", new TableInfo.Column("happenTime", "INTEGER", true, 0));
                _columnsRemind.put("operation", new TableInfo.Column("operation", "INTEGER", true, 0));
                _columnsRemind.put("remindType", new TableInfo.Column("remindType", "INTEGER", true, 0));
                _columnsRemind.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsRemind.put("content", new TableInfo.Column("content", "TEXT", false, 0));
                _columnsRemind.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
                _columnsRemind.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0));
                _columnsRemind.put("repeat", new TableInfo.Column("repeat", "TEXT", false, 0));
                _columnsRemind.put("open", new TableInfo.Column("open", "INTEGER", true, 0));
                checkTable(_db, "punch_remind", _columnsRemind);
                final HashMap<String, TableInfo.Column> _columnsConfig = new HashMap<String, TableInfo.Column>(9);
                _columnsConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsConfig.put("bindRemindId", new TableInfo.Column("bindRemindId", "INTEGER", true, 0));
                for (int i = 1; i <= 7; i++) {
                    _columnsConfig.put("clockId" + i, new TableInfo.Column("clockId" + i, "INTEGER", true, 0));
                }
                checkTable(_db, "punch_remind_config", _columnsConfig);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Throws when the live table does not have the expected columns.
     */
    private static void checkTable(SupportSQLiteDatabase _db, String table, HashMap<String, TableInfo.Column> columns) {
        final TableInfo _info = new TableInfo(table, columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, table);
        if (!_info.equals(_existing)) {
            throw new IllegalStateException("Migration didn't properly handle " + table + ".\n"
                    + " Expected:\n" + _info + "\n"
                    + " Found:\n" + _existing);
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "punch_remind", "punch_remind_config");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `punch_remind`");
            _db.execSQL("DELETE FROM `punch_remind_config`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public RemindInfoDao remindInfoDao() {
        if (_remindInfoDao != null) {
            return _remindInfoDao;
        }
        synchronized (this) {
            if (_remindInfoDao == null) {
                _remindInfoDao = new RemindDao(this);
            }
            return _remindInfoDao;
        }
    }

    @Override
    public RemindConfigDao remindConfigDao() {
        if (_remindConfigDao != null) {
            return _remindConfigDao;
        }
        synchronized (this) {
            if (_remindConfigDao == null) {
                _remindConfigDao = new RemindConfigDaoImpl(this);
            }
            return _remindConfigDao;
        }
    }
}
