/*
 * Implements HomeDatabase for Room. It supplies the open helper whose callback creates, drops and
 * validates praiseTable, the invalidation tracker that watches that table, a routine that empties
 * it, and a lazily built PraiseDao. Room calls createOpenHelper with its configuration. The
 * RoomOpenHelper delegate then runs createAllTables for a new file, validateMigration to check the
 * table's shape, and onOpen each time a connection opens. Each execSQL call goes through
 * NBSSQLiteInstrumentation when the handle is a framework SQLiteDatabase and through
 * SupportSQLiteDatabase.execSQL otherwise, with the same SQL text on both paths.
 */
package com.elnoren.mobile.study.home.mainpage.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.core.mobile.feature.home.mainpage.dao.PraiseDao;
import app.core.mobile.feature.home.mainpage.dao.PraiseDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@NBSInstrumented
public class HomeDatabase_Impl extends HomeDatabase {
    /**
     * Cached DAO; volatile so the unlocked read in getPraiseDao never sees a half-built instance.
     */
    public volatile PraiseDao _praiseDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 given to the Delegate is the schema version and must match @Database(version = 1).
        // The first string after the delegate is the identity hash, also written into
        // room_master_table by createAllTables; RoomOpenHelper compares it with the stored value
        // when the database opens.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                // IF EXISTS keeps the drop from failing when praiseTable was never created.
                if ((Object) database instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "DROP TABLE IF EXISTS `praiseTable`");
                } else {
                    database.execSQL("DROP TABLE IF EXISTS `praiseTable`");
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase database) {
                // mCallbacks is null when no RoomDatabase.Callback was registered on the builder,
                // so it is checked before the loop.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(database);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // Stores the open handle on the RoomDatabase and sets up the invalidation tracker
                // before any registered callback receives the database.
                mDatabase = database;
                internalInitInvalidationTracker(database);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(database);
                    }
                }
            }

            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                // These column definitions must stay in step with validateMigration: id is the
                // autoincrement primary key, recommendId is non-null, and puid may be null.
                if ((Object) database instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "CREATE TABLE IF NOT EXISTS `praiseTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recommendId` INTEGER NOT NULL, `puid` TEXT)");
                } else {
                    database.execSQL("CREATE TABLE IF NOT EXISTS `praiseTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recommendId` INTEGER NOT NULL, `puid` TEXT)");
                }
                // room_master_table keeps one fixed row holding the identity hash, the same string
                // passed to RoomOpenHelper, so a later open can tell whether the file's schema
                // matches this code.
                if ((Object) database instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                } else {
                    database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                }
                if ((Object) database instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"56fb2c1b51cafea58099c18dd730b999\")");
                } else {
                    database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"56fb2c1b51cafea58099c18dd730b999\")");
                }
            }

            @Override
            public void validateMigration(SupportSQLiteDatabase database) {
                // Builds the expected shape of praiseTable and compares it with what
                // TableInfo.read finds in the file. The last Column argument is the primary-key
                // position: 1 for id, 0 for columns outside the key.
                final HashMap<String, TableInfo.Column> _columnsPraiseTable = new HashMap<String, TableInfo.Column>(3);
                _columnsPraiseTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsPraiseTable.put("recommendId", new TableInfo.Column("recommendId", "INTEGER", true, 0));
                _columnsPraiseTable.put("puid", new TableInfo.Column("puid", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPraiseTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPraiseTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPraiseTable = new TableInfo("praiseTable", _columnsPraiseTable, _foreignKeysPraiseTable, _indicesPraiseTable);
                final TableInfo _existingPraiseTable = TableInfo.read(database, "praiseTable");
                // Any difference in columns, types, nullability, keys, foreign keys or indices
                // throws, and the message prints both shapes.
                if (!_infoPraiseTable.equals(_existingPraiseTable)) {
                    throw new IllegalStateException("Migration didn't properly handle praiseTable(com.elnoren.mobile.study.home.mainpage.bean.PraiseItem).\n"
                            + " Expected:\n" + _infoPraiseTable + "\n"
                            + " Found:\n" + _existingPraiseTable);
                }
            }
        }, "56fb2c1b51cafea58099c18dd730b999", "9fa0811de97f2c6ef8af1b0df8c82747");
        // Hands the callback to the open-helper factory from the configuration, under the
        // configured file name, which is db-home when built through HomeDatabase.create.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfig.name(configuration.name).callback(_openCallback);
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig.build());
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Observers are notified only for praiseTable, the single table this database holds.
        return new InvalidationTracker(this, "praiseTable");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, since the delete, the checkpoint and VACUUM all
        // block.
        assertNotMainThread();
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        try {
            // The delete commits only if setTransactionSuccessful is reached; an exception from
            // execSQL rolls it back, and the finally block still runs.
            beginTransaction();
            if ((Object) _db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `praiseTable`");
            } else {
                _db.execSQL("DELETE FROM `praiseTable`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // After the transaction ends, a full WAL checkpoint moves pending pages into the main
            // file. VACUUM is skipped while an outer transaction is still open, because SQLite
            // will not vacuum inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                if ((Object) _db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "VACUUM");
                } else {
                    _db.execSQL("VACUUM");
                }
            }
        }
    }

    @Override
    public PraiseDao getPraiseDao() {
        // Unlocked fast path once the DAO exists; the re-check under the lock means only one
        // PraiseDao_Impl is ever stored.
        if (_praiseDao != null) {
            return _praiseDao;
        } else {
            synchronized (this) {
                if (_praiseDao == null) {
                    _praiseDao = new PraiseDao_Impl(this);
                }
                return _praiseDao;
            }
        }
    }
}
