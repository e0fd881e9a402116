/*
 * Concrete Room database for the PreloadNote table. It supplies the open helper that creates,
 * drops and checks the schema, plus the invalidation tracker, table clearing and the note DAO.
 * Room calls createOpenHelper when the database is set up, and the delegate's callbacks then run
 * as the file is created, opened or migrated. Every SQL statement goes through the instrumentation
 * helper when the handle is a platform SQLiteDatabase, and straight to execSQL otherwise, so both
 * branches must change together. The hash written in createAllTables must match the one passed to
 * RoomOpenHelper.
 */
package com.elnoren.mobile.webapp.preload.persistence.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.preload.notecache.dao.NoteDao;
import app.preload.notecache.dao.NoteDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@NBSInstrumented
public class PreloadCacheDatabase_Impl extends PreloadCacheDatabase {
  public volatile NoteDao noteDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 here must match the @Database annotation. On open, Room compares the hash stored
    // in room_master_table with the strings passed after the delegate.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // The Object cast is needed because SQLiteDatabase is a final class that does not
        // implement SupportSQLiteDatabase, so a direct instanceof would not compile.
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // noteId is the primary key and may not be null; data is the only nullable column.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `PreloadNote` (`noteId` TEXT NOT NULL, `data` TEXT, `version` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`noteId`))");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `PreloadNote` (`noteId` TEXT NOT NULL, `data` TEXT, `version` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`noteId`))");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // validateMigration expects this same index name and column.
          _db.execSQL("CREATE  INDEX `index_PreloadNote_createTime` ON `PreloadNote` (`createTime`)");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE  INDEX `index_PreloadNote_createTime` ON `PreloadNote` (`createTime`)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // The fixed row stores the identity hash that Room reads back on open to confirm the
          // schema.
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1c97342cb47fadc04da063f21849a5b3\")");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1c97342cb47fadc04da063f21849a5b3\")");
        }
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // Only PreloadNote is dropped; room_master_table stays.
          _db.execSQL("DROP TABLE IF EXISTS `PreloadNote`");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `PreloadNote`");
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // The open handle is stored first so the tracker setup and the callbacks that follow work
        // against it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(final SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPreloadNote = new HashMap<String, TableInfo.Column>(4);
        // Each Column takes a name, a type, whether it is NOT NULL, and its position in the
        // primary key, where 0 means it is not part of the key.
        _columnsPreloadNote.put("noteId", new TableInfo.Column("noteId", "TEXT", true, 1));
        _columnsPreloadNote.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsPreloadNote.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        _columnsPreloadNote.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPreloadNote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPreloadNote = new HashSet<TableInfo.Index>(1);
        _indicesPreloadNote.add(new TableInfo.Index("index_PreloadNote_createTime", false, Arrays.asList("createTime")));
        final TableInfo _infoPreloadNote = new TableInfo("PreloadNote", _columnsPreloadNote, _foreignKeysPreloadNote, _indicesPreloadNote);
        // Reads the table as it actually exists after a migration. Any difference from the
        // expected columns, foreign keys or indices throws.
        final TableInfo _existingPreloadNote = TableInfo.read(_db, "PreloadNote");
        if (! _infoPreloadNote.equals(_existingPreloadNote)) {
          throw new IllegalStateException("Migration didn't properly handle PreloadNote(com.elnoren.mobile.webapp.preload.persistence.db.model.PreloadNote).\n"
                  + " Expected:\n" + _infoPreloadNote + "\n"
                  + " Found:\n" + _existingPreloadNote);
        }
      }
    }, "1c97342cb47fadc04da063f21849a5b3", "963743f1789b4f9e3c92d91d3e97984d");
    // The RoomOpenHelper is installed as the SQLite callback, so its delegate runs on create, open
    // and upgrade.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Tracks changes to PreloadNote so observers of queries on it are invalidated.
    return new InvalidationTracker(this, "PreloadNote");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless main-thread queries were allowed when the database was
    // built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `PreloadNote`");
      } else {
        NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `PreloadNote`");
      }
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint and VACUUM run after the transaction ends, whether or not it succeeded.
      // VACUUM is skipped while an enclosing transaction is still open, since SQLite does not
      // allow it inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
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
  public NoteDao getPreloadNoteDao() {
    // Fast path without locking once the DAO exists; the volatile field makes a DAO built inside
    // the lock visible to other threads.
    if (noteDao != null) {
      return noteDao;
    } else {
      synchronized(this) {
        if(noteDao == null) {
          noteDao = new NoteDaoImpl(this);
        }
        return noteDao;
      }
    }
  }
}
