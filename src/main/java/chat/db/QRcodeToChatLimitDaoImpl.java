package chat.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elnoren.mobile.chat.bean.QRcodeToChatLimiteEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written implementation of QRcodeToChatLimitDao on Room's adapters. The SQL and bind order
 * here must match the DAO queries and the QRcodeToChatLimiteEntity columns.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class QRcodeToChatLimitDaoImpl implements QRcodeToChatLimitDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter insertAdapter;

  public final SharedSQLiteStatement deleteExpiredStatement;

  public QRcodeToChatLimitDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<QRcodeToChatLimiteEntity>(database) {
      @Override
      public String createQuery() {
        // An id of 0 is bound as 0, which SQLite treats as a given key; autoGenerate rows are
        // inserted with a null id instead so the database assigns one.
        return "INSERT OR ABORT INTO `QRcodeToChatLimiteEntity`(`id`,`uid`,`sendTime`,`toUid`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QRcodeToChatLimiteEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUid());
        }
        stmt.bindLong(3, value.getSendTime());
        if (value.getToUid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getToUid());
        }
      }
    };
    this.deleteExpiredStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "delete from QRcodeToChatLimiteEntity where uid = ? and sendTime <= ? - ?";
      }
    };
  }

  @Override
  public long insert(QRcodeToChatLimiteEntity entity) {
    database.beginTransaction();
    try {
      // Returns the new row id from SQLite, or -1 if the insert fails.
      long _result = insertAdapter.insertAndReturnId(entity);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<String> queryToUids(long now, String uid, long window) {
    final String _sql = "select toUid from QRcodeToChatLimiteEntity where uid = ? and sendTime > ? - ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (uid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uid);
    }
    _statement.bindLong(2, now);
    _statement.bindLong(3, window);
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
}
