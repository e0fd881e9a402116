package app.book.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.bookshelf.dao.BookSync;

import app.database.BaseDatabase;
import app.database.RowMapper;

import java.util.List;

/**
 * The shelf changes not yet sent to the server, in the t_book_sync table: one row per user, source
 * and key, holding the last operation.
 */
public class BookSyncDao {

    public static final String DATABASE_NAME = "booksync.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "t_book_sync";

    public static final String UID = "uid";
    public static final String SOURCE = "source";
    public static final String OPERATE = "operate";
    public static final String KEY = "key";
    public static final String CONTENT = "content";

    public static final RowMapper<BookSync> BOOK_SYNC_MAPPER = new RowMapper<BookSync>() {
        @Override
        public BookSync mapRow(Cursor cursor) throws SQLiteException {
            BookSync sync = new BookSync();
            sync.setUid(cursor.getString(cursor.getColumnIndex(UID)));
            sync.setSource(cursor.getInt(cursor.getColumnIndex(SOURCE)));
            sync.setOperate(cursor.getInt(cursor.getColumnIndex(OPERATE)));
            sync.setKey(cursor.getString(cursor.getColumnIndex(KEY)));
            sync.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
            return sync;
        }
    };

    private static SyncDbHelper dbHelper;

    public BaseDatabase database = new BaseDatabase();

    public BookSyncDao(Context context) {
        synchronized (BookSyncDao.class) {
            if (dbHelper == null) {
                dbHelper = new SyncDbHelper(context.getApplicationContext());
            }
        }
    }

    public List<BookSync> getAll() {
        return database.query(dbHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null,
                null), BOOK_SYNC_MAPPER);
    }

    public List<BookSync> getByUser(String uid) {
        return database.query(dbHelper.getReadableDatabase().query(TABLE_NAME, null, UID + "=?",
                new String[]{"" + uid}, null, null, null), BOOK_SYNC_MAPPER);
    }

    public BookSync find(String uid, int source, String key) {
        return database.get(dbHelper.getReadableDatabase().query(TABLE_NAME, null,
                UID + "=? AND " + SOURCE + "=? AND " + KEY + "=?",
                new String[]{"" + uid, String.valueOf(source), "" + key}, null, null, null), BOOK_SYNC_MAPPER);
    }

    public boolean insert(BookSync sync) {
        return dbHelper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, toValues(sync),
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public boolean update(BookSync sync) {
        return dbHelper.getWritableDatabase().update(TABLE_NAME, toValues(sync),
                UID + "=? AND " + SOURCE + "=? AND " + KEY + "=?",
                new String[]{"" + sync.getUid(), String.valueOf(sync.getSource()), "" + sync.getKey()}) > 0;
    }

    public boolean delete(BookSync sync) {
        return dbHelper.getWritableDatabase().delete(TABLE_NAME,
                UID + "=? AND " + SOURCE + "=? AND " + KEY + "=?",
                new String[]{"" + sync.getUid(), String.valueOf(sync.getSource()), "" + sync.getKey()}) > 0;
    }

    private static ContentValues toValues(BookSync sync) {
        ContentValues values = new ContentValues();
        values.put(UID, "" + sync.getUid());
        values.put(SOURCE, sync.getSource());
        values.put(OPERATE, sync.getOperate());
        values.put(KEY, "" + sync.getKey());
        values.put(CONTENT, sync.getContent());
        return values;
    }

    /**
     * Creates the t_book_sync table.
     */
    public static class SyncDbHelper extends SQLiteOpenHelper {

        public SyncDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + UID + " TEXT, "
                    + SOURCE + " INTEGER, "
                    + OPERATE + " INTEGER, "
                    + KEY + " TEXT, "
                    + CONTENT + " TEXT, "
                    + "PRIMARY KEY (" + UID + ", " + SOURCE + ", " + KEY + "))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
