package course.remote.db;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.elnoren.mobile.course.persistence.db.ClazzCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room implementation of {@link ClazzCacheDao}, written the way Room's processor writes it.
 */
public class ClazzCacheDao_Impl implements ClazzCacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfClazzCache;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ClazzCacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClazzCache = new EntityInsertionAdapter<ClazzCache>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ClazzCache`(`courseId`,`classId`,`isMirror`,`fid`,`chatid`,`bbsid`,`courseName`,`clazzName`,`teacherfactor`,`imgUrl`,`role`,`personid`,`puid`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClazzCache value) {
        bindString(stmt, 1, value.courseId);
        bindString(stmt, 2, value.classId);
        stmt.bindLong(3, value.isMirror ? 1 : 0);
        bindString(stmt, 4, value.fid);
        bindString(stmt, 5, value.chatid);
        bindString(stmt, 6, value.bbsid);
        bindString(stmt, 7, value.courseName);
        bindString(stmt, 8, value.clazzName);
        bindString(stmt, 9, value.teacherfactor);
        bindString(stmt, 10, value.imgUrl);
        stmt.bindLong(11, value.role);
        bindString(stmt, 12, value.personid);
        bindString(stmt, 13, value.puid);
        stmt.bindLong(14, value.updateTime);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ClazzCache";
      }
    };
  }

  private static void bindString(android.arch.persistence.db.SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(ClazzCache entry) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfClazzCache.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<ClazzCache> entries) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfClazzCache.insert(entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ClazzCache>> queryByCourse(String puid, String courseId) {
    final String _sql = "SELECT * FROM ClazzCache  WHERE puid = ? AND courseId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    bindString(_statement, 1, puid);
    bindString(_statement, 2, courseId);
    return new ComputableLiveData<List<ClazzCache>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ClazzCache> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("ClazzCache") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<ClazzCache> _result = new ArrayList<ClazzCache>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readClazzCache(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<ClazzCache> queryLiveByClazz(String puid, String clazzId) {
    final String _sql = "SELECT * FROM ClazzCache WHERE puid = ? AND classId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    bindString(_statement, 1, puid);
    bindString(_statement, 2, clazzId);
    return new ComputableLiveData<ClazzCache>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected ClazzCache compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("ClazzCache") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          return _cursor.moveToFirst() ? readClazzCache(_cursor) : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public ClazzCache queryByClazz(String puid, String clazzId) {
    final String _sql = "SELECT * FROM ClazzCache WHERE puid = ? AND classId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    bindString(_statement, 1, puid);
    bindString(_statement, 2, clazzId);
    final Cursor _cursor = __db.query(_statement);
    try {
      return _cursor.moveToFirst() ? readClazzCache(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private static ClazzCache readClazzCache(Cursor _cursor) {
    final ClazzCache _item = new ClazzCache();
    _item.courseId = _cursor.getString(_cursor.getColumnIndexOrThrow("courseId"));
    _item.classId = _cursor.getString(_cursor.getColumnIndexOrThrow("classId"));
    _item.isMirror = _cursor.getInt(_cursor.getColumnIndexOrThrow("isMirror")) != 0;
    _item.fid = _cursor.getString(_cursor.getColumnIndexOrThrow("fid"));
    _item.chatid = _cursor.getString(_cursor.getColumnIndexOrThrow("chatid"));
    _item.bbsid = _cursor.getString(_cursor.getColumnIndexOrThrow("bbsid"));
    _item.courseName = _cursor.getString(_cursor.getColumnIndexOrThrow("courseName"));
    _item.clazzName = _cursor.getString(_cursor.getColumnIndexOrThrow("clazzName"));
    _item.teacherfactor = _cursor.getString(_cursor.getColumnIndexOrThrow("teacherfactor"));
    _item.imgUrl = _cursor.getString(_cursor.getColumnIndexOrThrow("imgUrl"));
    _item.role = _cursor.getInt(_cursor.getColumnIndexOrThrow("role"));
    _item.personid = _cursor.getString(_cursor.getColumnIndexOrThrow("personid"));
    _item.puid = _cursor.getString(_cursor.getColumnIndexOrThrow("puid"));
    _item.updateTime = _cursor.getLong(_cursor.getColumnIndexOrThrow("updateTime"));
    return _item;
  }
}
