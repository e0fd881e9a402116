package course.remote.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.elnoren.mobile.course.persistence.db.TaskRedCount;

/**
 * Room implementation of {@link TaskRedCountDao}, written the way Room's processor writes it.
 */
public class TaskRedCountDao_Impl implements TaskRedCountDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTaskRedCount;

  public TaskRedCountDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskRedCount = new EntityInsertionAdapter<TaskRedCount>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TaskRedCount`(`puid`,`aid`,`courseId`,`classId`,`read`,`startTime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskRedCount value) {
        if (value.puid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.puid);
        }
        if (value.aid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.aid);
        }
        if (value.courseId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.courseId);
        }
        if (value.classId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.classId);
        }
        stmt.bindLong(5, value.read);
        stmt.bindLong(6, value.startTime);
      }
    };
  }

  @Override
  public long insert(TaskRedCount redCount) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfTaskRedCount.insertAndReturnId(redCount);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TaskRedCount getTaskRedCount(String puid, String aid) {
    final String _sql = "SELECT * FROM TaskRedCount WHERE puid = ? AND aid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (puid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, puid);
    }
    if (aid == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, aid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final TaskRedCount _result;
      if (_cursor.moveToFirst()) {
        _result = new TaskRedCount();
        _result.puid = _cursor.getString(_cursor.getColumnIndexOrThrow("puid"));
        _result.aid = _cursor.getString(_cursor.getColumnIndexOrThrow("aid"));
        _result.courseId = _cursor.getString(_cursor.getColumnIndexOrThrow("courseId"));
        _result.classId = _cursor.getString(_cursor.getColumnIndexOrThrow("classId"));
        _result.read = _cursor.getInt(_cursor.getColumnIndexOrThrow("read"));
        _result.startTime = _cursor.getLong(_cursor.getColumnIndexOrThrow("startTime"));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
