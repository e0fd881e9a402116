package com.elnoren.mobile.dalnetia.persistence.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import app.dalnetia.dao.DalneTiaDaoImpl;
import app.dalnetia.dao.DalneTiaFileDao;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Hand-written Room implementation of CloudListDatabase (in place of the generated one); the
 * table layout follows the columns DalneTiaDaoImpl inserts.
 */
public class CloudListDatabase_Impl extends CloudListDatabase {
  public volatile DalneTiaFileDao _dalneTiaFileDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cloud_belrafen` (`puid` TEXT, `size` TEXT, `uploadDate` TEXT, `crc` TEXT, `isfile` INTEGER NOT NULL, `name` TEXT, `resid` TEXT NOT NULL, `objectId` TEXT, `downUrl` TEXT, `parentPath` TEXT, `isempty` INTEGER NOT NULL, `suffix` TEXT, `thumbnail` TEXT, `local_path` TEXT, `preview` TEXT, `restype` TEXT, `filetype` TEXT, `filepath` TEXT, `cfid` TEXT, `cloudUserId` TEXT, `cloudType` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `topsort` INTEGER NOT NULL, `extinfo` TEXT, `duration` INTEGER NOT NULL, `restypevalue` TEXT, `creator` TEXT, `folder_share_owner` TEXT, `folder_share_restype` TEXT, `folder_share_fType` TEXT, `folder_share_weburl` TEXT, `folder_share_name` TEXT, `folder_share_shareid` TEXT, `folder_share_end` TEXT, `folder_share_type` TEXT, `folder_share_begin` INTEGER, `folder_share_folder_share_rw_joinpage` TEXT, `folder_share_folder_share_rw_inviteCode` TEXT, `folder_share_folder_share_rw_shareid` TEXT, `folder_share_folder_share_rw_startTime` INTEGER, `folder_share_folder_share_rw_endTime` INTEGER, `folder_share_folder_share_rw_resid` TEXT, PRIMARY KEY(`resid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b2cbbb1685b25f6d0d8a71fa961f2932\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `cloud_belrafen`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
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
        final HashMap<String, TableInfo.Column> _columnsCloudBelrafen = new HashMap<String, TableInfo.Column>(42);
        _columnsCloudBelrafen.put("puid", new TableInfo.Column("puid", "TEXT", false, 0));
        _columnsCloudBelrafen.put("size", new TableInfo.Column("size", "TEXT", false, 0));
        _columnsCloudBelrafen.put("uploadDate", new TableInfo.Column("uploadDate", "TEXT", false, 0));
        _columnsCloudBelrafen.put("crc", new TableInfo.Column("crc", "TEXT", false, 0));
        _columnsCloudBelrafen.put("isfile", new TableInfo.Column("isfile", "INTEGER", true, 0));
        _columnsCloudBelrafen.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCloudBelrafen.put("resid", new TableInfo.Column("resid", "TEXT", true, 1));
        _columnsCloudBelrafen.put("objectId", new TableInfo.Column("objectId", "TEXT", false, 0));
        _columnsCloudBelrafen.put("downUrl", new TableInfo.Column("downUrl", "TEXT", false, 0));
        _columnsCloudBelrafen.put("parentPath", new TableInfo.Column("parentPath", "TEXT", false, 0));
        _columnsCloudBelrafen.put("isempty", new TableInfo.Column("isempty", "INTEGER", true, 0));
        _columnsCloudBelrafen.put("suffix", new TableInfo.Column("suffix", "TEXT", false, 0));
        _columnsCloudBelrafen.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0));
        _columnsCloudBelrafen.put("local_path", new TableInfo.Column("local_path", "TEXT", false, 0));
        _columnsCloudBelrafen.put("preview", new TableInfo.Column("preview", "TEXT", false, 0));
        _columnsCloudBelrafen.put("restype", new TableInfo.Column("restype", "TEXT", false, 0));
        _columnsCloudBelrafen.put("filetype", new TableInfo.Column("filetype", "TEXT", false, 0));
        _columnsCloudBelrafen.put("filepath", new TableInfo.Column("filepath", "TEXT", false, 0));
        _columnsCloudBelrafen.put("cfid", new TableInfo.Column("cfid", "TEXT", false, 0));
        _columnsCloudBelrafen.put("cloudUserId", new TableInfo.Column("cloudUserId", "TEXT", false, 0));
        _columnsCloudBelrafen.put("cloudType", new TableInfo.Column("cloudType", "INTEGER", true, 0));
        _columnsCloudBelrafen.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0));
        _columnsCloudBelrafen.put("topsort", new TableInfo.Column("topsort", "INTEGER", true, 0));
        _columnsCloudBelrafen.put("extinfo", new TableInfo.Column("extinfo", "TEXT", false, 0));
        _columnsCloudBelrafen.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsCloudBelrafen.put("restypevalue", new TableInfo.Column("restypevalue", "TEXT", false, 0));
        _columnsCloudBelrafen.put("creator", new TableInfo.Column("creator", "TEXT", false, 0));
        _columnsCloudBelrafen.put("folder_share_owner", new TableInfo.Column("folder_share_owner", "TEXT", false, 0));
        _columnsCloudBelrafen.put("folder_share_restype", new TableInfo.Column("folder_share_restype", "TEXT", false, 0));
        _columnsCloudBelrafen.put("folder_share_fType", new TableInfo.Column("folder_share_fType", "TEXT", false, 0));
        _columnsCloudBelrafen.put("folder_share_weburl", new TableInfo.Column("folder_share_weburl", "TEXT", false, 0));
        _columnsCloudBelrafen.put("folder_share_name", new TableInfo.Column("folder_share_name", "TEXT", false, 0));
        _columnsCloudBelrafen.put("folder_share_shareid", new TableInfo.Column("folder_share_shareid", "TEXT", false, 0));
        _columnsCloudBelrafen.put("folder_share_end", new TableInfo.Column("folder_share_end", "TEXT", false, 0));
        _columnsCloudBelrafen.put("folder_share_type", new TableInfo.Column("folder_share_type", "TEXT", false, 0));
        _columnsCloudBelrafen.put("folder_share_begin", new TableInfo.Column("folder_share_begin", "INTEGER", false, 0));
        _columnsCloudBelrafen.put("folder_share_folder_share_rw_joinpage", new TableInfo.Column("folder_share_folder_share_rw_joinpage", "TEXT", false, 0));
        _columnsCloudBelrafen.put("folder_share_folder_share_rw_inviteCode", new TableInfo.Column("folder_share_folder_share_rw_inviteCode", "TEXT", false, 0));
        _columnsCloudBelrafen.put("folder_share_folder_share_rw_shareid", new TableInfo.Column("folder_share_folder_share_rw_shareid", "TEXT", false, 0));
        _columnsCloudBelrafen.put("folder_share_folder_share_rw_startTime", new TableInfo.Column("folder_share_folder_share_rw_startTime", "INTEGER", false, 0));
        _columnsCloudBelrafen.put("folder_share_folder_share_rw_endTime", new TableInfo.Column("folder_share_folder_share_rw_endTime", "INTEGER", false, 0));
        _columnsCloudBelrafen.put("folder_share_folder_share_rw_resid", new TableInfo.Column("folder_share_folder_share_rw_resid", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudBelrafen = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudBelrafen = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudBelrafen = new TableInfo("cloud_belrafen", _columnsCloudBelrafen, _foreignKeysCloudBelrafen, _indicesCloudBelrafen);
        final TableInfo _existingCloudBelrafen = TableInfo.read(_db, "cloud_belrafen");
        if (! _infoCloudBelrafen.equals(_existingCloudBelrafen)) {
          throw new IllegalStateException("Migration didn't properly handle cloud_belrafen(com.elnoren.mobile.dalnetia.bean.DalneTiaFile1).\n"
                  + " Expected:\n" + _infoCloudBelrafen + "\n"
                  + " Found:\n" + _existingCloudBelrafen);
        }
      }
    }, "b2cbbb1685b25f6d0d8a71fa961f2932", "71bf5f2e08f6e494f5b39ecb56cb8f80");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "cloud_belrafen");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `cloud_belrafen`");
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
  public DalneTiaFileDao dalneTiaFileDao() {
    if (_dalneTiaFileDao != null) {
      return _dalneTiaFileDao;
    } else {
      synchronized(this) {
        if(_dalneTiaFileDao == null) {
          _dalneTiaFileDao = new DalneTiaDaoImpl(this);
        }
        return _dalneTiaFileDao;
      }
    }
  }
}
