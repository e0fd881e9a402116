/*
 * Implements the Room database for a single table of rows that hold a uid, a toUid and a required
 * sendTime. createOpenHelper wraps a RoomOpenHelper delegate that creates the table, records the
 * schema identity in room_master_table, checks the table's shape after a migration and notifies
 * registered callbacks. clearAllTables empties the table in a transaction, then checkpoints the
 * write-ahead log and vacuums. The DAO is built lazily on first request and shared after that.
 * Every SQL statement goes through the instrumentation helper when the database object is a
 * framework SQLiteDatabase, and straight to execSQL otherwise.
 */
package com.elnoren.mobile.chat.dao;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import chat.db.QRcodeToChatLimitDao;
import chat.db.QRcodeToChatLimitDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@NBSInstrumented
public class QRcodeToChatLimiteDatabase_Impl extends QRcodeToChatLimiteDatabase {
    /**
     * Volatile, so a thread that finds it non-null in the unlocked check of
     * getQRcodeToChatLimiteDao also sees a fully built instance.
     */
    public volatile QRcodeToChatLimitDao qrcodeToChatDao;


    @Override
    public void clearAllTables() {
        // Room throws here when this is called on the main thread, so the delete and the VACUUM
        // never block the UI thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete is committed only if setTransactionSuccessful is reached; if the DELETE
            // throws, endTransaction rolls it back.
            super.beginTransaction();
            // Casting through Object lets the SupportSQLiteDatabase be tested against the
            // framework class; the same routing pattern is repeated for every statement below.
            if(!((Object) _db instanceof SQLiteDatabase)){
                _db.execSQL("DELETE FROM `QRcodeToChatLimiteEntity`");

            }else {

                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"DELETE FROM `QRcodeToChatLimiteEntity`");

            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, so it happens even after a failed delete; a full WAL checkpoint
            // writes the log back into the main file, and the cursor is closed at once because
            // only that side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot run VACUUM inside a transaction, so it is skipped while an enclosing
            // transaction is still open.
            if (!_db.inTransaction()) {

                if(!((Object) _db instanceof SQLiteDatabase)){
                    _db.execSQL("VACUUM");

                }else {

                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"VACUUM");

                }
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // This table is the only one watched for changes by observers.
        return new InvalidationTracker(this, "QRcodeToChatLimiteEntity");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version; the two hash strings after the delegate are the identity
        // hashes that RoomOpenHelper compares with the one stored in room_master_table when the
        // file is opened.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                if(!((Object) _db instanceof SQLiteDatabase)){
                    // id is an autoincrement key, uid and toUid are nullable text, and sendTime
                    // must be present.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `QRcodeToChatLimiteEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `toUid` TEXT, `sendTime` INTEGER NOT NULL)");

                }else {

                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"CREATE TABLE IF NOT EXISTS `QRcodeToChatLimiteEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `toUid` TEXT, `sendTime` INTEGER NOT NULL)");

                }
                if(!((Object) _db instanceof SQLiteDatabase)){
                    // room_master_table holds one row, with id 42, that stores the identity hash,
                    // so a later open can tell whether the schema changed.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");

                }else {

                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");

                }
                if(!((Object) _db instanceof SQLiteDatabase)){
                    _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0cd8cd41b9b89d44c048d474f350ae59\")");

                }else {

                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0cd8cd41b9b89d44c048d474f350ae59\")");

                }
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the entity table is dropped here; room_master_table is left in place.
                if(!((Object) _db instanceof SQLiteDatabase)){
                    _db.execSQL("DROP TABLE IF EXISTS `QRcodeToChatLimiteEntity`");

                }else {

                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"DROP TABLE IF EXISTS `QRcodeToChatLimiteEntity`");

                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks were registered; otherwise each one gets
                // onCreate, in list order.
                if (QRcodeToChatLimiteDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = QRcodeToChatLimiteDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        QRcodeToChatLimiteDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is stored before the invalidation tracker and the callbacks
                // run, so they can use it.
                QRcodeToChatLimiteDatabase_Impl.this.mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (QRcodeToChatLimiteDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = QRcodeToChatLimiteDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        QRcodeToChatLimiteDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void validateMigration(SupportSQLiteDatabase _db) {
                // The expected columns mirror the CREATE TABLE above as (name, type, notNull,
                // primaryKeyPosition): id is primary key position 1, and both id and sendTime are
                // not null.
                final HashMap<String, TableInfo.Column> _columnsQRcodeToChatLimiteEntity = new HashMap<String, TableInfo.Column>(4);
                _columnsQRcodeToChatLimiteEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsQRcodeToChatLimiteEntity.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
                _columnsQRcodeToChatLimiteEntity.put("toUid", new TableInfo.Column("toUid", "TEXT", false, 0));
                _columnsQRcodeToChatLimiteEntity.put("sendTime", new TableInfo.Column("sendTime", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysQRcodeToChatLimiteEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesQRcodeToChatLimiteEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoQRcodeToChatLimiteEntity = new TableInfo("QRcodeToChatLimiteEntity", _columnsQRcodeToChatLimiteEntity, _foreignKeysQRcodeToChatLimiteEntity, _indicesQRcodeToChatLimiteEntity);
                // Reads the real schema from the file; any difference in columns, types,
                // nullability, foreign keys or indices throws, which stops the database from
                // opening in a shape the DAO does not expect.
                final TableInfo _existingQRcodeToChatLimiteEntity = TableInfo.read(_db, "QRcodeToChatLimiteEntity");
                if (! _infoQRcodeToChatLimiteEntity.equals(_existingQRcodeToChatLimiteEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle QRcodeToChatLimiteEntity(com.elnoren.mobile.chat.bean.QRcodeToChatLimiteEntity).\n"
                            + " Expected:\n" + _infoQRcodeToChatLimiteEntity + "\n"
                            + " Found:\n" + _existingQRcodeToChatLimiteEntity);
                }
            }
        }, "0cd8cd41b9b89d44c048d474f350ae59", "4ecd9fafd2cee3db165d51a29bb947cc");
        // The RoomOpenHelper is set as the callback, so create, upgrade and open events from the
        // factory's helper reach the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openHelper)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public QRcodeToChatLimitDao getQRcodeToChatLimiteDao() {
        // Double-checked locking: the fast path takes no lock, and the second check inside the
        // lock makes sure concurrent first calls create only one DaoImpl.
        if (qrcodeToChatDao != null) {
            return qrcodeToChatDao;
        } else {
            synchronized(this) {
                if(qrcodeToChatDao == null) {
                    qrcodeToChatDao = new QRcodeToChatLimitDaoImpl(this);
                }
                return qrcodeToChatDao;
            }
        }
    }
}
