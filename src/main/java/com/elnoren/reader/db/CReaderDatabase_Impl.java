package com.elnoren.reader.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room's implementation of CReaderDatabase, written the way Room generates it: the Preference and
 * ReadingRecord tables and their DAOs.
 */
@SuppressWarnings("unchecked")
public class CReaderDatabase_Impl extends CReaderDatabase {
    public static final String IDENTITY_HASH = "8e1f0c2b7a6d4e3f9b5a1c0d2e3f4a5b";
    public static final String CREATE_PREFERENCE = "CREATE TABLE IF NOT EXISTS `Preference` (`userId` TEXT NOT NULL, `style` INTEGER NOT NULL, `textLevel` INTEGER NOT NULL, `brightness` INTEGER NOT NULL, `fontId_ZH` TEXT, `fontId_EN` TEXT, `pageStyle` INTEGER NOT NULL, PRIMARY KEY(`userId`))";
    public static final String CREATE_RECORD = "CREATE TABLE IF NOT EXISTS `ReadingRecord` (`userId` TEXT NOT NULL, `bookId` TEXT NOT NULL, `pageNumber` INTEGER NOT NULL, `pageCount` INTEGER NOT NULL, `mark` TEXT, PRIMARY KEY(`userId`, `bookId`))";

    public volatile PreferenceDao _preferenceDao;
    public volatile ReadingRecordDao _readingRecordDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL(CREATE_PREFERENCE);
                _db.execSQL(CREATE_RECORD);
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"" + IDENTITY_HASH + "\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `Preference`");
                _db.execSQL("DROP TABLE IF EXISTS `ReadingRecord`");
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
                final HashMap<String, TableInfo.Column> _columnsPreference = new HashMap<String, TableInfo.Column>(7);
                _columnsPreference.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
                _columnsPreference.put("style", new TableInfo.Column("style", "INTEGER", true, 0));
                _columnsPreference.put("textLevel", new TableInfo.Column("textLevel", "INTEGER", true, 0));
                _columnsPreference.put("brightness", new TableInfo.Column("brightness", "INTEGER", true, 0));
                _columnsPreference.put("fontId_ZH", new TableInfo.Column("fontId_ZH", "TEXT", false, 0));
                _columnsPreference.put("fontId_EN", new TableInfo.Column("fontId_EN", "TEXT", false, 0));
                _columnsPreference.put("pageStyle", new TableInfo.Column("pageStyle", "INTEGER", true, 0));
                checkTable(_db, "Preference", _columnsPreference);
                final HashMap<String, TableInfo.Column> _columnsRecord = new HashMap<String, TableInfo.Column>(5);
                _columnsRecord.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
                _columnsRecord.put("bookId", new TableInfo.Column("bookId", "TEXT", true, 2));
                _columnsRecord.put("pageNumber", new TableInfo.Column("pageNumber", "INTEGER", true, 0));
                _columnsRecord.put("pageCount", new TableInfo.Column("pageCount", "INTEGER", true, 0));
                _columnsRecord.put("mark", new TableInfo.Column("mark", "TEXT", false, 0));
                checkTable(_db, "ReadingRecord", _columnsRecord);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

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
        return new InvalidationTracker(this, "Preference", "ReadingRecord");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Preference`");
            _db.execSQL("DELETE FROM `ReadingRecord`");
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
    public PreferenceDao preferenceDao() {
        if (_preferenceDao != null) {
            return _preferenceDao;
        }
        synchronized (this) {
            if (_preferenceDao == null) {
                _preferenceDao = new PreferenceDao_Impl(this);
            }
            return _preferenceDao;
        }
    }

    @Override
    public ReadingRecordDao readingRecordDao() {
        if (_readingRecordDao != null) {
            return _readingRecordDao;
        }
        synchronized (this) {
            if (_readingRecordDao == null) {
                _readingRecordDao = new ReadingRecordDao_Impl(this);
            }
            return _readingRecordDao;
        }
    }
}
