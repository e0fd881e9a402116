/*
 * Implements the class-cache database. createOpenHelper supplies callbacks that create, drop and
 * validate the ClazzCache table and Room's master table, and the framework invokes them when the
 * file is opened or its version changes. Each SQL statement goes through a branch that sends plain
 * SQLiteDatabase handles to an instrumentation helper and other handles to execSQL directly, so
 * both branches must carry identical SQL. The DAO is created once and cached. clearAllTables
 * empties the table inside a transaction and then compacts the file.
 */
package com.elnoren.mobile.course.persistence.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import course.remote.db.ClazzCacheDao;
import course.remote.db.ClazzCacheDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@NBSInstrumented
public class ClazzCacheDatabase_Impl extends ClazzCacheDatabase {
  /**
   * volatile so that the unsynchronized first read in getClazzCacheDao sees a DAO fully published
   * by another thread.
   */
  public volatile ClazzCacheDao _clazzCacheDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate version 1 must equal the @Database version. RoomOpenHelper compares the two
    // hash strings passed at the end with the hash stored in room_master_table to detect a schema
    // that does not match.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The instanceof test only chooses how the statement is executed, and the table definition
        // is the same in both branches. The composite primary key on puid, classId and courseId
        // allows one cached row per user, class and course.
        if(!((Object) _db instanceof SQLiteDatabase)){
        	_db.execSQL("CREATE TABLE IF NOT EXISTS `ClazzCache` (`courseId` TEXT NOT NULL, `classId` TEXT NOT NULL, `isMirror` INTEGER NOT NULL, `fid` TEXT, `chatid` TEXT, `bbsid` TEXT, `courseName` TEXT, `clazzName` TEXT, `teacherfactor` TEXT, `imgUrl` TEXT, `role` INTEGER NOT NULL, `personid` TEXT, `puid` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`puid`, `classId`, `courseId`))");
        }else{
        	com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,
        			"CREATE TABLE IF NOT EXISTS `ClazzCache` (" +
        					"`courseId` TEXT NOT NULL," +
        					" `classId` TEXT NOT NULL," +
        					" `isMirror` INTEGER NOT NULL," +
        					" `fid` TEXT," +
        					" `chatid` TEXT," +
        					" `bbsid` TEXT," +
        					" `courseName` TEXT," +
        					" `clazzName` TEXT," +
        					" `teacherfactor` TEXT," +
        					" `imgUrl` TEXT," +
        					" `role` INTEGER NOT NULL," +
        					" `personid` TEXT," +
        					" `puid` TEXT NOT NULL," +
        					" `updateTime` INTEGER NOT NULL," +
        					" PRIMARY KEY(`puid`, `classId`, `courseId`))");
		}
        // room_master_table stores the schema identity hash that later opens check against.
        if(!((Object) _db instanceof SQLiteDatabase)){
        	_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }else{
        	com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,
        			"CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY," +
        					"identity_hash TEXT)");
		}
        if(!((Object) _db instanceof SQLiteDatabase)){
        	// INSERT OR REPLACE on a fixed id keeps a single row, so recreating the tables
        	// overwrites the stored hash rather than adding a second one.
        	_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1426c79493d0ca105760a741f4eafda9\")");
        }else{
        	com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,
        			"INSERT OR REPLACE INTO room_master_table (id,identity_hash) " +
        					"VALUES(42, \"1426c79493d0ca105760a741f4eafda9\")");
		}
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the entity table; room_master_table is left in place.
        if(!((Object) _db instanceof SQLiteDatabase)){
        	_db.execSQL("DROP TABLE IF EXISTS `ClazzCache`");
        }else{
        	com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,
        			"DROP TABLE IF EXISTS `ClazzCache`");
		}
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks registered on the builder and is null when none were
        // added, hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened handle is stored and the invalidation tracker is initialized before user
        // callbacks run, so those callbacks see a ready database.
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
        // Builds the expected schema. In each Column, the boolean marks NOT NULL and the last
        // number is the column's position in the primary key: puid 1, classId 2, courseId 3, and 0
        // for the rest. If the table on disk differs, an IllegalStateException lists both the
        // expected and the found table info.
        final HashMap<String, TableInfo.Column> _columnsClazzCache = new HashMap<String, TableInfo.Column>(14);
        _columnsClazzCache.put("courseId", new TableInfo.Column("courseId", "TEXT", true, 3));
        _columnsClazzCache.put("classId", new TableInfo.Column("classId", "TEXT", true, 2));
        _columnsClazzCache.put("isMirror", new TableInfo.Column("isMirror", "INTEGER", true, 0));
        _columnsClazzCache.put("fid", new TableInfo.Column("fid", "TEXT", false, 0));
        _columnsClazzCache.put("chatid", new TableInfo.Column("chatid", "TEXT", false, 0));
        _columnsClazzCache.put("bbsid", new TableInfo.Column("bbsid", "TEXT", false, 0));
        _columnsClazzCache.put("courseName", new TableInfo.Column("courseName", "TEXT", false, 0));
        _columnsClazzCache.put("clazzName", new TableInfo.Column("clazzName", "TEXT", false, 0));
        _columnsClazzCache.put("teacherfactor", new TableInfo.Column("teacherfactor", "TEXT", false, 0));
        _columnsClazzCache.put("imgUrl", new TableInfo.Column("imgUrl", "TEXT", false, 0));
        _columnsClazzCache.put("role", new TableInfo.Column("role", "INTEGER", true, 0));
        _columnsClazzCache.put("personid", new TableInfo.Column("personid", "TEXT", false, 0));
        _columnsClazzCache.put("puid", new TableInfo.Column("puid", "TEXT", true, 1));
        _columnsClazzCache.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClazzCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClazzCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClazzCache = new TableInfo("ClazzCache", _columnsClazzCache, _foreignKeysClazzCache, _indicesClazzCache);
        final TableInfo _existingClazzCache = TableInfo.read(_db, "ClazzCache");
        if (! _infoClazzCache.equals(_existingClazzCache)) {
          throw new IllegalStateException("Migration didn't properly handle ClazzCache(com.elnoren.mobile.course.persistence.db.ClazzCache).\n"
                  + " Expected:\n" + _infoClazzCache + "\n"
                  + " Found:\n" + _existingClazzCache);
        }
      }
    }, "1426c79493d0ca105760a741f4eafda9", "8eb0f5f260508d55b710f7820e44bae5");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // The tracker watches ClazzCache so observers are notified when its rows change.
    return new InvalidationTracker(this, "ClazzCache");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, even though the builder permits main-thread queries for ordinary
    // calls.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      if(!((Object) _db instanceof SQLiteDatabase)){
      	_db.execSQL("DELETE FROM `ClazzCache`");
      }else{
      	com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,
      			"DELETE FROM `ClazzCache`");
		}
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint pushes logged changes into the main file. VACUUM runs only when no
      // transaction is open, because SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        if(!((Object) _db instanceof SQLiteDatabase)){
    	_db.execSQL("VACUUM");
        }else{
        	com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,
        			"VACUUM");
		}
      }
    }
  }

  @Override
  public ClazzCacheDao getClazzCacheDao() {
    // Fast path without locking; the synchronized block rechecks so that concurrent first calls
    // create only one ClazzCacheDao_Impl.
    if (_clazzCacheDao != null) {
      return _clazzCacheDao;
    } else {
      synchronized(this) {
        if(_clazzCacheDao == null) {
          _clazzCacheDao = new ClazzCacheDao_Impl(this);
        }
        return _clazzCacheDao;
      }
    }
  }
}
