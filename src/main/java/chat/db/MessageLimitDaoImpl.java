package chat.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elnoren.mobile.chat.bean.MessageLimiteEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written implementation of MessageLimitDao on Room's statements. The SQL and bind order
 * here must match the DAO queries and the MessageLimiteEntity columns.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class MessageLimitDaoImpl implements MessageLimitDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter insertAdapter;

  public final SharedSQLiteStatement deleteExpiredStatement;

  public MessageLimitDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<MessageLimiteEntity>(database) {
      @Override
      public String createQuery() {
        // An id of 0 is inserted as null so the database assigns one.
        return "INSERT OR ABORT INTO `MessageLimiteEntity`(`id`,`uid`,`conversationId`,`sendTime`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageLimiteEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUid());
        }
        if (value.getConversationId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getConversationId());
        }
        stmt.bindLong(4, value.getSendTime());
        stmt.bindLong(5, value.getType());
      }
    };
    this.deleteExpiredStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "delete from MessageLimiteEntity where uid = ? and sendTime <= ? - ?";
      }
    };
  }

  @Override
  public long insert(MessageLimiteEntity entity) {
    database.beginTransaction();
    try {
      long _result = insertAdapter.insertAndReturnId(entity);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<MessageLimiteEntity> queryMessages(String uid, long now, long window) {
    final String _sql = "select * from MessageLimiteEntity where uid = ? and sendTime > ? - ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    bindWindow(_statement, uid, now, window);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfConversationId = _cursor.getColumnIndexOrThrow("conversationId");
      final int _cursorIndexOfSendTime = _cursor.getColumnIndexOrThrow("sendTime");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final List<MessageLimiteEntity> _result = new ArrayList<MessageLimiteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageLimiteEntity _item = new MessageLimiteEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setUid(_cursor.getString(_cursorIndexOfUid));
        _item.setConversationId(_cursor.getString(_cursorIndexOfConversationId));
        _item.setSendTime(_cursor.getLong(_cursorIndexOfSendTime));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> queryToUids(long now, String uid, long window) {
    final String _sql = "select distinct conversationId from MessageLimiteEntity where uid = ? and sendTime > ? - ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    bindWindow(_statement, uid, now, window);
    final Cursor _cursor = database.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteExpired(long now, String uid, long window) {
    // The compiled statement is shared, so it goes back to the pool in finally even when the
    // delete fails.
    final SupportSQLiteStatement _stmt = deleteExpiredStatement.acquire();
    database.beginTransaction();
    try {
      if (uid == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, uid);
      }
      _stmt.bindLong(2, now);
      _stmt.bindLong(3, window);
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteExpiredStatement.release(_stmt);
    }
  }

  /**
   * Binds uid, now and window to the first three placeholders, in that order.
   */
  private static void bindWindow(RoomSQLiteQuery statement, String uid, long now, long window) {
    if (uid == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, uid);
    }
    statement.bindLong(2, now);
    statement.bindLong(3, window);
  }
}
