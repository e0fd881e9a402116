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
 * Room implementation of {@link PreferenceDao}, written the way Room's processor writes it.
 */
public class PreferenceDao_Impl implements PreferenceDao {
    private static final String COLUMNS = "(`userId`,`style`,`textLevel`,`brightness`,`fontId_ZH`,`fontId_EN`,`pageStyle`) VALUES (?,?,?,?,?,?,?)";

    private final RoomDatabase __db;
    private final EntityInsertionAdapter<Preference> __insertIgnore;
    private final EntityInsertionAdapter<Preference> __insertReplace;
    private final EntityDeletionOrUpdateAdapter<Preference> __update;

    public PreferenceDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertIgnore = new EntityInsertionAdapter<Preference>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `Preference`" + COLUMNS;
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Preference value) {
                bindPreference(stmt, value);
            }
        };
        this.__insertReplace = new EntityInsertionAdapter<Preference>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Preference`" + COLUMNS;
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Preference value) {
                bindPreference(stmt, value);
            }
        };
        this.__update = new EntityDeletionOrUpdateAdapter<Preference>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Preference` SET `userId` = ?,`style` = ?,`textLevel` = ?,`brightness` = ?,`fontId_ZH` = ?,`fontId_EN` = ?,`pageStyle` = ? WHERE `userId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Preference value) {
                bindPreference(stmt, value);
                bindString(stmt, 8, value.userId);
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

    private static void bindPreference(SupportSQLiteStatement stmt, Preference value) {
        bindString(stmt, 1, value.userId);
        stmt.bindLong(2, value.style);
        stmt.bindLong(3, value.textLevel);
        stmt.bindLong(4, value.brightness);
        bindString(stmt, 5, value.fontId_ZH);
        bindString(stmt, 6, value.fontId_EN);
        stmt.bindLong(7, value.pageStyle);
    }

    private static Preference read(Cursor cursor) {
        Preference p = new Preference();
        p.userId = cursor.getString(cursor.getColumnIndexOrThrow("userId"));
        p.style = cursor.getInt(cursor.getColumnIndexOrThrow("style"));
        p.textLevel = cursor.getInt(cursor.getColumnIndexOrThrow("textLevel"));
        p.brightness = cursor.getInt(cursor.getColumnIndexOrThrow("brightness"));
        p.fontId_ZH = cursor.getString(cursor.getColumnIndexOrThrow("fontId_ZH"));
        p.fontId_EN = cursor.getString(cursor.getColumnIndexOrThrow("fontId_EN"));
        p.pageStyle = cursor.getInt(cursor.getColumnIndexOrThrow("pageStyle"));
        return p;
    }

    @Override
    public LiveData<Preference> observePreference(String userId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Preference WHERE userId = ?", 1);
        bindString(_statement, 1, userId);
        return new ComputableLiveData<Preference>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected Preference compute() {
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("Preference") {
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
    public Preference getPreference(String userId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Preference WHERE userId = ?", 1);
        bindString(_statement, 1, userId);
        final Cursor _cursor = __db.query(_statement);
        try {
            return _cursor.moveToFirst() ? read(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int updatePreference(Preference preference) {
        __db.beginTransaction();
        try {
            int _total = __update.handle(preference);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long insertPreference(Preference preference) {
        __db.beginTransaction();
        try {
            long _result = __insertIgnore.insertAndReturnId(preference);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long insertOrReplacePreference(Preference preference) {
        __db.beginTransaction();
        try {
            long _result = __insertReplace.insertAndReturnId(preference);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
}
