package com.elnoren.mobile.course.persistence.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import course.remote.db.TaskRedCountDao;
import course.remote.db.TaskRedCountDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room implementation of {@link TaskRedCountDatabase}, written the way Room's processor writes
 * it: one table TaskRedCount keyed by (puid, aid).
 */
public class TaskRedCountDatabase_Impl extends TaskRedCountDatabase {
  public volatile TaskRedCountDao _taskRedCountDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TaskRedCount` (`puid` TEXT NOT NULL, `aid` TEXT NOT NULL, `courseId` TEXT, `classId` TEXT, `read` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, PRIMARY KEY(`puid`, `aid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5c1d6f0e2b7a4c39a8e1d2f3b4c5a6e7\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `TaskRedCount`");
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
        final HashMap<String, TableInfo.Column> _columnsTaskRedCount = new HashMap<String, TableInfo.Column>(6);
        _columnsTaskRedCount.put("puid", new TableInfo.Column("puid", "TEXT", true, 1));
        _columnsTaskRedCount.put("aid", new TableInfo.Column("aid", "TEXT", true, 2));
        _columnsTaskRedCount.put("courseId", new TableInfo.Column("courseId", "TEXT", false, 0));
        _columnsTaskRedCount.put("classId", new TableInfo.Column("classId", "TEXT", false, 0));
        _columnsTaskRedCount.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        _columnsTaskRedCount.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskRedCount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskRedCount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskRedCount = new TableInfo("TaskRedCount", _columnsTaskRedCount, _foreignKeysTaskRedCount, _indicesTaskRedCount);
        final TableInfo _existingTaskRedCount = TableInfo.read(_db, "TaskRedCount");
        if (! _infoTaskRedCount.equals(_existingTaskRedCount)) {
          throw new IllegalStateException("Migration didn't properly handle TaskRedCount(com.elnoren.mobile.course.persistence.db.TaskRedCount).\n"
                  + " Expected:\n" + _infoTaskRedCount + "\n"
                  + " Found:\n" + _existingTaskRedCount);
        }
      }
    }, "5c1d6f0e2b7a4c39a8e1d2f3b4c5a6e7", "a7e6c5b4a3f2d1e8c9b0a1f2e3d4c5b6");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "TaskRedCount");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TaskRedCount`");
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
  public TaskRedCountDao getTaskRedCountDao() {
    if (_taskRedCountDao != null) {
      return _taskRedCountDao;
    } else {
      synchronized(this) {
        if(_taskRedCountDao == null) {
          _taskRedCountDao = new TaskRedCountDao_Impl(this);
        }
        return _taskRedCountDao;
      }
    }
  }
}
