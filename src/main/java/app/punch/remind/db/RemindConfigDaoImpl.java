/*
 * Implements RemindConfigDao on a RoomDatabase with hand-written binding and cursor mapping.
 * Writes go through statement adapters built once in the constructor, and each runs inside its own
 * transaction that commits only if the statement completes. Reads acquire a pooled
 * RoomSQLiteQuery, bind the same id to every id placeholder, map only the first cursor row into a
 * new bean or return null, and release the cursor and query in finally. The column order in each
 * SQL string must match the bind indices and getter calls below.
 */
package app.punch.remind.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elnoren.mobile.office.bean.RemindConfig;
import com.elnoren.mobile.office.bean.RemindInfo;

@SuppressWarnings({"unchecked", "deprecation"})
public class RemindConfigDaoImpl implements RemindConfigDao {
  // Used by every method for transactions and queries, and by each statement adapter.
  public final RoomDatabase database;

  public final EntityInsertionAdapter insertAdapter;

  public final EntityDeletionOrUpdateAdapter updateAdapter;

  // Single reusable delete statement; each acquire must be paired with a release so it can be
  // handed out again.
  public final SharedSQLiteStatement deleteStatement;

  public RemindConfigDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<RemindConfig>(database) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any row that clashes on a unique key before inserting, so
        // inserting an existing id overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `punch_remind_config`(`id`,`bindRemindId`,`clockId1`,`clockId2`,`clockId3`,`clockId4`,`clockId5`,`clockId6`,`clockId7`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemindConfig value) {
        // Bind indices 1 to 9 follow the column list above: id, bindRemindId, then clockId1
        // through clockId7.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getBindRemindId());
        stmt.bindLong(3, value.getClockId1());
        stmt.bindLong(4, value.getClockId2());
        stmt.bindLong(5, value.getClockId3());
        stmt.bindLong(6, value.getClockId4());
        stmt.bindLong(7, value.getClockId5());
        stmt.bindLong(8, value.getClockId6());
        stmt.bindLong(9, value.getClockId7());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<RemindConfig>(database) {
      @Override
      public String createQuery() {
        // Ten placeholders: nine SET values, then the row's current id for WHERE; OR ABORT backs
        // out only this statement on a constraint violation.
        return "UPDATE OR ABORT `punch_remind_config` SET `id` = ?,`bindRemindId` = ?,`clockId1` = ?,`clockId2` = ?,`clockId3` = ?,`clockId4` = ?,`clockId5` = ?,`clockId6` = ?,`clockId7` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemindConfig value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getBindRemindId());
        stmt.bindLong(3, value.getClockId1());
        stmt.bindLong(4, value.getClockId2());
        stmt.bindLong(5, value.getClockId3());
        stmt.bindLong(6, value.getClockId4());
        stmt.bindLong(7, value.getClockId5());
        stmt.bindLong(8, value.getClockId6());
        stmt.bindLong(9, value.getClockId7());
        // Index 10 feeds the WHERE clause, so the row is found by the bean's own id; a bean whose
        // id is absent from the table updates nothing.
        stmt.bindLong(10, value.getId());
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "delete from punch_remind_config where bindRemindId = ?";
        return _query;
      }
    };
  }

  @Override
  public int updateConfig(RemindConfig config) {
    // handle returns the number of rows changed: 1 when a row with this id exists, 0 otherwise.
    int _total = 0;
    database.beginTransaction();
    try {
      _total += updateAdapter.handle(config);
      // Marking success before endTransaction is what commits; if handle throws, endTransaction
      // rolls the update back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return _total;
  }

  @Override
  public long insertConfig(RemindConfig config) {
    database.beginTransaction();
    try {
      // Returns the SQLite row id of the inserted row.
      long _result = insertAdapter.insertAndReturnId(config);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public RemindConfig findConfigById(long id) {
    final String _sql = "select * from punch_remind_config where bindRemindId = ? or clockId1 = ? or clockId2 = ? or clockId3 = ? or clockId4 = ? or clockId5 = ? or clockId6 = ? or clockId7 = ?";
    // acquire takes a query from Room's shared pool sized for 8 arguments; the finally block
    // releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 8);
    int _argIndex = 1;
    // The same id fills all eight placeholders, one for each id column in the WHERE clause; e.g.
    // id 42 finds a row whose clockId3 is 42 even when its bindRemindId differs.
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, id);
    _argIndex = 3;
    _statement.bindLong(_argIndex, id);
    _argIndex = 4;
    _statement.bindLong(_argIndex, id);
    _argIndex = 5;
    _statement.bindLong(_argIndex, id);
    _argIndex = 6;
    _statement.bindLong(_argIndex, id);
    _argIndex = 7;
    _statement.bindLong(_argIndex, id);
    _argIndex = 8;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = database.query(_statement);
    try {
      // Column indices are resolved by name once, before reading; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBindRemindId = _cursor.getColumnIndexOrThrow("bindRemindId");
      final int _cursorIndexOfClockId1 = _cursor.getColumnIndexOrThrow("clockId1");
      final int _cursorIndexOfClockId2 = _cursor.getColumnIndexOrThrow("clockId2");
      final int _cursorIndexOfClockId3 = _cursor.getColumnIndexOrThrow("clockId3");
      final int _cursorIndexOfClockId4 = _cursor.getColumnIndexOrThrow("clockId4");
      final int _cursorIndexOfClockId5 = _cursor.getColumnIndexOrThrow("clockId5");
      final int _cursorIndexOfClockId6 = _cursor.getColumnIndexOrThrow("clockId6");
      final int _cursorIndexOfClockId7 = _cursor.getColumnIndexOrThrow("clockId7");
      final RemindConfig _result;
      // Only the first matching row is mapped; any others are ignored, and an empty result yields
      // null.
      if(_cursor.moveToFirst()) {
        _result = new RemindConfig();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpBindRemindId;
        _tmpBindRemindId = _cursor.getLong(_cursorIndexOfBindRemindId);
        _result.setBindRemindId(_tmpBindRemindId);
        final long _tmpClockId1;
        _tmpClockId1 = _cursor.getLong(_cursorIndexOfClockId1);
        _result.setClockId1(_tmpClockId1);
        final long _tmpClockId2;
        _tmpClockId2 = _cursor.getLong(_cursorIndexOfClockId2);
        _result.setClockId2(_tmpClockId2);
        final long _tmpClockId3;
        _tmpClockId3 = _cursor.getLong(_cursorIndexOfClockId3);
        _result.setClockId3(_tmpClockId3);
        final long _tmpClockId4;
        _tmpClockId4 = _cursor.getLong(_cursorIndexOfClockId4);
        _result.setClockId4(_tmpClockId4);
        final long _tmpClockId5;
        _tmpClockId5 = _cursor.getLong(_cursorIndexOfClockId5);
        _result.setClockId5(_tmpClockId5);
        final long _tmpClockId6;
        _tmpClockId6 = _cursor.getLong(_cursorIndexOfClockId6);
        _result.setClockId6(_tmpClockId6);
        final long _tmpClockId7;
        _tmpClockId7 = _cursor.getLong(_cursorIndexOfClockId7);
        _result.setClockId7(_tmpClockId7);
      }
      else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query run even when mapping throws, which returns the
      // query to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteConfigByBindId(long id) {
    // acquire hands out the shared compiled delete statement; the release in finally lets later
    // calls reuse it.
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    int _result = 0;
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      // Counts the deleted rows, 0 when no config has this bindRemindId.
      _result += _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public RemindInfo findInfoByIdAndPuid(long id, String puid) {
    final String _sql = "SELECT remindId,puid,title,content,read,repeat,priority,open,operation,looperType,happenTime,remindTime,remindType from punch_remind_config LEFT JOIN punch_remind ON punch_remind.remindId = punch_remind_config.bindRemindId where puid = ? and (bindRemindId = ? or clockId1 = ? or clockId2 = ? or clockId3 = ? or clockId4 = ? or clockId5 = ? or clockId6 = ? or clockId7 = ?)";
    // Nine arguments: puid first, then id for bindRemindId and for each of the seven clock
    // columns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 9);
    int _argIndex = 1;
    // A null puid binds SQL NULL, and puid = NULL is never true in SQL, so the query then matches
    // nothing and the method returns null.
    if (puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, id);
    _argIndex = 3;
    _statement.bindLong(_argIndex, id);
    _argIndex = 4;
    _statement.bindLong(_argIndex, id);
    _argIndex = 5;
    _statement.bindLong(_argIndex, id);
    _argIndex = 6;
    _statement.bindLong(_argIndex, id);
    _argIndex = 7;
    _statement.bindLong(_argIndex, id);
    _argIndex = 8;
    _statement.bindLong(_argIndex, id);
    _argIndex = 9;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfRemindId = _cursor.getColumnIndexOrThrow("remindId");
      final int _cursorIndexOfPuid = _cursor.getColumnIndexOrThrow("puid");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfOpen = _cursor.getColumnIndexOrThrow("open");
      final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
      final int _cursorIndexOfLooperType = _cursor.getColumnIndexOrThrow("looperType");
      final int _cursorIndexOfHappenTime = _cursor.getColumnIndexOrThrow("happenTime");
      final int _cursorIndexOfRemindTime = _cursor.getColumnIndexOrThrow("remindTime");
      final int _cursorIndexOfRemindType = _cursor.getColumnIndexOrThrow("remindType");
      final RemindInfo _result;
      // Values come from the first joined row only; repeat is read as a String, read, priority,
      // open, operation, looperType and remindType as ints, and both times as longs.
      if(_cursor.moveToFirst()) {
        _result = new RemindInfo();
        final long _tmpRemindId;
        _tmpRemindId = _cursor.getLong(_cursorIndexOfRemindId);
        _result.setRemindId(_tmpRemindId);
        final String _tmpPuid;
        _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
        _result.setPuid(_tmpPuid);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final int _tmpRead;
        _tmpRead = _cursor.getInt(_cursorIndexOfRead);
        _result.setRead(_tmpRead);
        final String _tmpRepeat;
        _tmpRepeat = _cursor.getString(_cursorIndexOfRepeat);
        _result.setRepeat(_tmpRepeat);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        _result.setPriority(_tmpPriority);
        final int _tmpOpen;
        _tmpOpen = _cursor.getInt(_cursorIndexOfOpen);
        _result.setOpen(_tmpOpen);
        final int _tmpOperation;
        _tmpOperation = _cursor.getInt(_cursorIndexOfOperation);
        _result.setOperation(_tmpOperation);
        final int _tmpLooperType;
        _tmpLooperType = _cursor.getInt(_cursorIndexOfLooperType);
        _result.setLooperType(_tmpLooperType);
        final long _tmpHappenTime;
        _tmpHappenTime = _cursor.getLong(_cursorIndexOfHappenTime);
        _result.setHappenTime(_tmpHappenTime);
        final long _tmpRemindTime;
        _tmpRemindTime = _cursor.getLong(_cursorIndexOfRemindTime);
        _result.setRemindTime(_tmpRemindTime);
        final int _tmpRemindType;
        _tmpRemindType = _cursor.getInt(_cursorIndexOfRemindType);
        _result.setRemindType(_tmpRemindType);
      }
      else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
