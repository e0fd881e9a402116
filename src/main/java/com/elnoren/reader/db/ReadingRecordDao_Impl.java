package com.elnoren.reader.db;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.Set;

/**
 * Room implementation of {@link ReadingRecordDao}, written the way Room's processor writes it.
 */
public class ReadingRecordDao_Impl implements ReadingRecordDao {
    private static final String QUERY = "SELECT * FROM ReadingRecord WHERE userId = ? AND bookId = ?";

    private final RoomDatabase __db;
    private final EntityInsertionAdapter<ReadingRecord> __insertIgnore;
    private final EntityDeletionOrUpdateAdapter<ReadingRecord> __update;

    public ReadingRecordDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertIgnore = new EntityInsertionAdapter<ReadingRecord>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `ReadingRecord`(`userId`,`bookId`,`pageNumber`,`pageCount`,`mark`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReadingRecord value) {
                bindRecord(stmt, value);
            }
        };
        this.__update = new EntityDeletionOrUpdateAdapter<ReadingRecord>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `ReadingRecord` SET `userId` = ?,`bookId` = ?,`pageNumber` = ?,`pageCount` = ?,`mark` = ? WHERE `userId` = ? AND `bookId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReadingRecord value) {
                bindRecord(stmt, value);
                bindString(stmt, 6, value.userId);
                bindString(stmt, 7, value.bookId);
            }
        };
    }

    private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    private static void bindRecord(SupportSQLiteStatement stmt, ReadingRecord value) {
        bindString(stmt, 1, value.userId);
        bindString(stmt, 2, value.bookId);
        stmt.bindLong(3, value.pageNumber);
        stmt.bindLong(4, value.pageCount);
        bindString(stmt, 5, value.mark);
    }

    private static ReadingRecord read(Cursor cursor) {
        return new ReadingRecord(cursor.getString(cursor.getColumnIndexOrThrow("userId")),
                cursor.getString(cursor.getColumnIndexOrThrow("bookId")),
                cursor.getInt(cursor.getColumnIndexOrThrow("pageNumber")),
                cursor.getInt(cursor.getColumnIndexOrThrow("pageCount")),
                cursor.getString(cursor.getColumnIndexOrThrow("mark")));
    }

    @Override
    public LiveData<ReadingRecord> observeReadingRecord(String userId, String bookId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(QUERY, 2);
        bindString(_statement, 1, userId);
        bindString(_statement, 2, bookId);
        return new ComputableLiveData<ReadingRecord>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected ReadingRecord compute() {
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("ReadingRecord") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    return _cursor.moveToFirst() ? read(_cursor) : null;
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
    public ReadingRecord getReadingRecord(String userId, String bookId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(QUERY, 2);
        bindString(_statement, 1, userId);
        bindString(_statement, 2, bookId);
        final Cursor _cursor = __db.query(_statement);
        try {
            return _cursor.moveToFirst() ? read(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int updateReadingRecord(ReadingRecord record) {
        __db.beginTransaction();
        try {
            int _total = __update.handle(record);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long insertReadingRecord(ReadingRecord record) {
        __db.beginTransaction();
        try {
            long _result = __insertIgnore.insertAndReturnId(record);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
}
