/*
 * Concrete MessageLimiteDatabase that Room opens. createOpenHelper supplies the callbacks that
 * create, drop and validate the MessageLimiteEntity table, createInvalidationTracker names the
 * table to watch, and getMessageLimiteDao hands out one DAO bound to this database. Each SQL
 * statement is sent to the instrumented execSQL helper when the handle is a framework
 * SQLiteDatabase, and to the SupportSQLiteDatabase otherwise; both branches run the same SQL. On a
 * new file RoomOpenHelper runs createAllTables and then onCreate, and onOpen runs on every open.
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

import chat.db.MessageLimitDao;
import chat.db.MessageLimitDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
@NBSInstrumented
public class MessageLimiteDatabase_Impl extends MessageLimiteDatabase {
  /**
   * Cached DAO, made volatile so that the unlocked read in getMessageLimiteDao sees a fully built
   * instance.
   */
  public volatile MessageLimitDao _messageLimitDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The Delegate version 1 must equal the @Database version. RoomOpenHelper compares the
    // identity hash stored in the file with the first hash argument to detect a schema that
    // changed without a version bump.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        if((Object) _db instanceof SQLiteDatabase){
           // The columns mirror MessageLimiteEntity: id is the autoincrement key, uid and
           // conversationId are nullable text, and sendTime and type are NOT NULL integers. They
           // must match the columns expected in validateMigration.
           NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"CREATE TABLE IF NOT EXISTS `MessageLimiteEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `conversationId` TEXT, `sendTime` INTEGER NOT NULL, `type` INTEGER NOT NULL)");
      }else {
          _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageLimiteEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `conversationId` TEXT, `sendTime` INTEGER NOT NULL, `type` INTEGER NOT NULL)");
      }

        if((Object) _db instanceof SQLiteDatabase){
            // room_master_table keeps the schema identity hash that RoomOpenHelper checks on each
            // open.
            NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }else {
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }

        if((Object) _db instanceof SQLiteDatabase){
            // The stored hash must equal the identity hash passed to RoomOpenHelper below, or
            // opening the database fails the identity check.
            NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"00daf6131dc14ea9780d1c41ba6efac5\")");
      }else {
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"00daf6131dc14ea9780d1c41ba6efac5\")");
        }

      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the entity table; room_master_table stays and is overwritten by
        // createAllTables.
        if((Object) _db instanceof SQLiteDatabase){
            NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"DROP TABLE IF EXISTS `MessageLimiteEntity`");
      }else {
            _db.execSQL("DROP TABLE IF EXISTS `MessageLimiteEntity`");
        }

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
        // mDatabase is set before the invalidation tracker is initialised and before user onOpen
        // callbacks run, so those callbacks already see the open handle.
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
        // Builds the expected schema. Each Column takes a name, a type, a notNull flag and a
        // primary-key position, so id is notNull at key position 1 and the other columns are not
        // keys. No foreign keys or indices are expected.
        final HashMap<String, TableInfo.Column> _columnsMessageLimiteEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsMessageLimiteEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMessageLimiteEntity.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsMessageLimiteEntity.put("conversationId", new TableInfo.Column("conversationId", "TEXT", false, 0));
        _columnsMessageLimiteEntity.put("sendTime", new TableInfo.Column("sendTime", "INTEGER", true, 0));
        _columnsMessageLimiteEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageLimiteEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageLimiteEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageLimiteEntity = new TableInfo("MessageLimiteEntity", _columnsMessageLimiteEntity, _foreignKeysMessageLimiteEntity, _indicesMessageLimiteEntity);
        final TableInfo _existingMessageLimiteEntity = TableInfo.read(_db, "MessageLimiteEntity");
        // Any difference between the expected TableInfo and the one read from the file, such as a
        // missing column or changed nullability, aborts opening with an exception that lists both.
        if (! _infoMessageLimiteEntity.equals(_existingMessageLimiteEntity)) {
          throw new IllegalStateException("Migration didn't properly handle MessageLimiteEntity(com.elnoren.mobile.chat.bean.MessageLimiteEntity).\n"
                  + " Expected:\n" + _infoMessageLimiteEntity + "\n"
                  + " Found:\n" + _existingMessageLimiteEntity);
        }
      }
    }, "00daf6131dc14ea9780d1c41ba6efac5", "b77fec7ecbc1077eb416d8d527298d7e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the builder's configuration creates the SQLite helper, with the file name
    // taken from configuration.name.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Only MessageLimiteEntity is tracked, so observers are notified only of writes to that table.
    return new InvalidationTracker(this, "MessageLimiteEntity");
  }

  @Override
  public void clearAllTables() {
    // Room skips this check when the builder enabled allowMainThreadQueries, as
    // MessageLimiteDatabase does; otherwise it throws on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
        if((Object) _db instanceof SQLiteDatabase){
            NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"DELETE FROM `MessageLimiteEntity`");
      }else {
            _db.execSQL("DELETE FROM `MessageLimiteEntity`");
        }
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint runs after endTransaction so the deletions are flushed from the write-ahead
      // log. VACUUM is skipped while an outer transaction is still open, because SQLite cannot
      // vacuum inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
          if((Object) _db instanceof SQLiteDatabase){
              NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"VACUUM");
       }else {
              _db.execSQL("VACUUM");
          }
      }
    }
  }

  @Override
  public MessageLimitDao getMessageLimiteDao() {
    // Lazy creation with double-checked locking on this instance, so concurrent callers share a
    // single MessageLimitDaoImpl.
    if (_messageLimitDao != null) {
      return _messageLimitDao;
    } else {
      synchronized(this) {
        if(_messageLimitDao == null) {
          _messageLimitDao = new MessageLimitDaoImpl(this);
        }
        return _messageLimitDao;
      }
    }
  }
}
