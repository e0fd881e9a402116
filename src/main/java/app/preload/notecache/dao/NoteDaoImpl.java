/*
 * Implements NoteDao against the Room database by binding parameters into SQL by hand. The
 * insertion adapter and the shared delete statement are built once in the constructor and reused.
 * The two select methods acquire a pooled query on each call and release it together with the
 * cursor in finally. Writes run inside a transaction that is marked successful only after the
 * statement finishes, so an exception rolls it back.
 */
package app.preload.notecache.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elnoren.mobile.webapp.preload.persistence.db.model.PreloadNote;

public class NoteDaoImpl implements NoteDao {
    public final RoomDatabase __db;
    /**
     * Holds the compiled INSERT OR REPLACE, so a second insert with the same noteId overwrites the
     * earlier row.
     */
    public final EntityInsertionAdapter __insertionAdapterOfPreloadNote;
    /**
     * Reused delete statement; each acquire must be paired with a release, as deleteNotesBefore
     * does.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteNotesBefore;

    public NoteDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPreloadNote = new EntityInsertionAdapter<PreloadNote>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `PreloadNote`(`noteId`,`data`,`version`,`createTime`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PreloadNote value) {
                if (value.getNoteId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getNoteId());
                }
                if (value.getData() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getData());
                }
                stmt.bindLong(3, (long) value.getVersion());
                stmt.bindLong(4, value.getCreateTime());
            }
        };
        this.__preparedStmtOfDeleteNotesBefore = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "delete from PreloadNote where createTime<?";
            }
        };
    }

    @Override
    public void insert(PreloadNote preloadNote) {
        // endTransaction in finally commits only if setTransactionSuccessful was reached; if the
        // insert fails, the transaction rolls back and the exception propagates.
        __db.beginTransaction();
        try {
            __insertionAdapterOfPreloadNote.insert(preloadNote);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public PreloadNote findNote(String noteId) {
        final String _sql = "select * from PreloadNote where noteId=?";
        // Takes a pooled query sized for one argument, which goes back to the pool in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (noteId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, noteId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfNoteId = _cursor.getColumnIndexOrThrow("noteId");
            final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            final PreloadNote _result;
            // Only the first row is read, and with no rows the method returns null, which
            // NoteCacheManager checks for.
            if (_cursor.moveToFirst()) {
                _result = new PreloadNote();
                _result.setNoteId(_cursor.getString(_cursorIndexOfNoteId));
                _result.setData(_cursor.getString(_cursorIndexOfData));
                _result.setVersion(_cursor.getInt(_cursorIndexOfVersion));
                _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteNotesBefore(long before) {
        // The statement is acquired before the transaction and released after it ends, even on
        // failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNotesBefore.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, before);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteNotesBefore.release(_stmt);
        }
    }

    @Override
    public int getNoteVersion(String noteId) {
        final String _sql = "select version from PreloadNote where noteId=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (noteId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, noteId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                // Column 0 is version, the only column selected; no row yields 0.
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
