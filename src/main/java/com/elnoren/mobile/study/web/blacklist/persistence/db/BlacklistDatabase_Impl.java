/*
 * Implements BlacklistDatabase for Room. createOpenHelper supplies the callbacks Room uses to
 * create, drop, open and validate the two tables. createInvalidationTracker names the tables whose
 * changes are tracked, and each DAO getter lazily builds one implementation. Every statement is
 * routed the same way: a framework SQLiteDatabase handle goes through
 * NBSSQLiteInstrumentation.execSQL, any other handle through execSQL. clearAllTables empties both
 * tables in one transaction and then checkpoints and compacts the file.
 */
package com.elnoren.mobile.study.web.blacklist.persistence.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.blacklist.dao.BlacklistDao;
import app.blacklist.dao.BlacklistDaoImpl;
import app.blacklist.dao.WhitelistDao;
import app.blacklist.dao.WhitelistDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@NBSInstrumented
public class BlacklistDatabase_Impl extends BlacklistDatabase {
  /**
   * volatile, paired with the synchronized block in getBlacklistDao, so each DAO is built once per
   * database object.
   */
  public volatile BlacklistDao _blacklistDao;

  public volatile WhitelistDao _whitelistDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 2 must equal the @Database version; the first hash string is the one
    // createAllTables writes into room_master_table, and the open helper compares against it on
    // later opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // True for a framework SQLiteDatabase handle, which selects the instrumented path for
        // every statement below.
        boolean mkOffline = (Object) _db instanceof SQLiteDatabase;
        if (!mkOffline) {
          // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `BlacklistEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `blackData` TEXT)");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `BlacklistEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `blackData` TEXT)");
        }
        if (!mkOffline) {
          _db.execSQL("CREATE TABLE IF NOT EXISTS `WhitelistEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `blackData` TEXT)");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `WhitelistEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `blackData` TEXT)");
        }
        if (!mkOffline) {
          // The single row written next records the schema identity the open helper checks on
          // later opens.
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        if (!mkOffline) {
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5cf8775b9444a7064da449469ca4fa18\")");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5cf8775b9444a7064da449469ca4fa18\")");
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables; room_master_table stays, and createAllTables
        // overwrites its row with INSERT OR REPLACE.
        boolean mkOffline = (Object) _db instanceof SQLiteDatabase;
        if (!mkOffline) {
          _db.execSQL("DROP TABLE IF EXISTS `BlacklistEntity`");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `BlacklistEntity`");
        }
        if (!mkOffline) {
          _db.execSQL("DROP TABLE IF EXISTS `WhitelistEntity`");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `WhitelistEntity`");
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks added on the database builder and is null when none were
        // added.
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker set up before user callbacks run, so
        // those callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table (id: INTEGER, not null, primary key position 1;
        // blackData: TEXT, nullable, not in the key) and compares it with what TableInfo.read
        // finds. A missing table or a differing column throws IllegalStateException showing both.
        final HashMap<String, TableInfo.Column> _columnsBlacklistEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsBlacklistEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBlacklistEntity.put("blackData", new TableInfo.Column("blackData", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlacklistEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlacklistEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlacklistEntity = new TableInfo("BlacklistEntity", _columnsBlacklistEntity, _foreignKeysBlacklistEntity, _indicesBlacklistEntity);
        final TableInfo _existingBlacklistEntity = TableInfo.read(_db, "BlacklistEntity");
        if (! _infoBlacklistEntity.equals(_existingBlacklistEntity)) {
          throw new IllegalStateException("Migration didn't properly handle BlacklistEntity(com.elnoren.mobile.study.web.blacklist.model.BlacklistEntity).\n"
                  + " Expected:\n" + _infoBlacklistEntity + "\n"
                  + " Found:\n" + _existingBlacklistEntity);
        }
        // The same check for WhitelistEntity; this is what rejects a MIGRATION_1_2 whose CREATE
        // statement differs from these columns.
        final HashMap<String, TableInfo.Column> _columnsWhitelistEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsWhitelistEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsWhitelistEntity.put("blackData", new TableInfo.Column("blackData", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWhitelistEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWhitelistEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWhitelistEntity = new TableInfo("WhitelistEntity", _columnsWhitelistEntity, _foreignKeysWhitelistEntity, _indicesWhitelistEntity);
        final TableInfo _existingWhitelistEntity = TableInfo.read(_db, "WhitelistEntity");
        if (! _infoWhitelistEntity.equals(_existingWhitelistEntity)) {
          throw new IllegalStateException("Migration didn't properly handle WhitelistEntity(com.elnoren.mobile.study.web.blacklist.model.WhitelistEntity).\n"
                  + " Expected:\n" + _infoWhitelistEntity + "\n"
                  + " Found:\n" + _existingWhitelistEntity);
        }
      }
    }, "5cf8775b9444a7064da449469ca4fa18", "7eb11d25fab2a6712d872e7a6fabbfff");
    // The factory from the configuration builds the actual SQLite helper with the database name
    // and the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Writes to the tables listed here notify observers of Room LiveData queries on them.
    return new InvalidationTracker(this, "BlacklistEntity","WhitelistEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes, checkpoint and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together or not at all.
      super.beginTransaction();
      boolean mkOffline = (Object) _db instanceof SQLiteDatabase;
      if (!mkOffline) {
        _db.execSQL("DELETE FROM `BlacklistEntity`");
      } else {
        NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `BlacklistEntity`");
      }
      if (!mkOffline) {
        _db.execSQL("DELETE FROM `WhitelistEntity`");
      } else {
        NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `WhitelistEntity`");
      }
      super.setTransactionSuccessful();
    } finally {
      // The transaction ends before the checkpoint and VACUUM; VACUUM cannot run inside a
      // transaction, so the inTransaction check skips it while an outer transaction is still open.
      super.endTransaction();
      // A full WAL checkpoint writes the log back into the main file before VACUUM rebuilds it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        boolean mkOffline = (Object) _db instanceof SQLiteDatabase;
        if (!mkOffline) {
          _db.execSQL("VACUUM");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "VACUUM");
        }
      }
    }
  }

  @Override
  public BlacklistDao getBlacklistDao() {
    // The fast path skips locking once the DAO exists; the second null check inside the lock stops
    // two threads from each creating one.
    if (_blacklistDao != null) {
      return _blacklistDao;
    } else {
      synchronized(this) {
        if(_blacklistDao == null) {
          _blacklistDao = new BlacklistDaoImpl(this);
        }
        return _blacklistDao;
      }
    }
  }

  @Override
  public WhitelistDao getWhitelistDao() {
    // Same double-checked creation as getBlacklistDao, guarded by the same lock on this database
    // object.
    if (_whitelistDao != null) {
      return _whitelistDao;
    } else {
      synchronized(this) {
        if(_whitelistDao == null) {
          _whitelistDao = new WhitelistDaoImpl(this);
        }
        return _whitelistDao;
      }
    }
  }
}
