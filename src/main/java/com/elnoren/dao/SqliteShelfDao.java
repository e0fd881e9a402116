package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.document.Book;

import app.database.BaseDatabase;
import app.database.RowMapper;
import app.notes.ShelfDao;

import java.util.List;

/**
 * The user's bookshelf in SQLite: one row of the t_shelf table per book, keyed by ssid, with the
 * book's details, its place on the shelf and its download state.
 */
public class SqliteShelfDao implements ShelfDao {

    public static final String DATABASE_NAME = "bookshelf.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "t_shelf";

    public static final String SSID = "ssid";
    public static final String TITLE = "title";
    public static final String AUTHOR = "author";
    public static final String PUBLISHER = "publisher";
    public static final String PUBLISH_DATE = "publishdate";
    public static final String COVER = "cover";
    public static final String PDZ_URL = "pdzUrl";
    public static final String BOOK_PROTOCOL = "bookProtocol";
    public static final String PAGE_URL = "pageUrl";
    public static final String BOOK_PATH = "bookPath";
    public static final String BOOK_TYPE = "bookType";
    public static final String BOOK_SOURCE = "book_source";
    public static final String CLASSIFY = "classify";
    public static final String COMPLETED = "completed";
    public static final String ORDER_BY = "orderBy";
    public static final String INSERT_TIME = "insertTime";
    public static final String UPDATE_TIME = "updateTime";
    public static final String DOWNLOAD_TIME = "downloadTime";
    public static final String EXTRAS = "extras";
    public static final String IS_IMPORT = "isImport";
    public static final String FROM_TYPE = "fromType";

    public static final String CLASSIFY_TABLE_NAME = "t_classify";
    public static final String CLASSIFY_UUID = "uuid";
    public static final String CLASSIFY_NAME = "name";

    /**
     * Maps a t_shelf row, or any row with its column names, to a Book.
     */
    public static final RowMapper<Book> BOOK_INFO_MAPPER = new RowMapper<Book>() {
        @Override
        public Book mapRow(Cursor cursor) throws SQLiteException {
            Book book = new Book(getString(cursor, SSID), getString(cursor, TITLE));
            book.author = getString(cursor, AUTHOR);
            book.publisher = getString(cursor, PUBLISHER);
            book.publishdate = getString(cursor, PUBLISH_DATE);
            book.cover = getString(cursor, COVER);
            book.pdzUrl = getString(cursor, PDZ_URL);
            book.bookProtocol = getString(cursor, BOOK_PROTOCOL);
            book.pageUrl = getString(cursor, PAGE_URL);
            book.bookPath = getString(cursor, BOOK_PATH);
            book.bookType = getInt(cursor, BOOK_TYPE, -1);
            book.book_source = getInt(cursor, BOOK_SOURCE, 0);
            book.classify = getString(cursor, CLASSIFY);
            book.completed = getInt(cursor, COMPLETED, 0);
            book.orderBy = getInt(cursor, ORDER_BY, 0);
            book.insertTime = getLong(cursor, INSERT_TIME);
            book.updateTime = getLong(cursor, UPDATE_TIME);
            book.downloadTime = getLong(cursor, DOWNLOAD_TIME);
            book.extras = getString(cursor, EXTRAS);
            book.isImport = getInt(cursor, IS_IMPORT, 0);
            book.fromType = getInt(cursor, FROM_TYPE, 0);
            return book;
        }
    };

    private static ShelfDbHelper dbHelper;

    public BaseDatabase database = new BaseDatabase();

    public SqliteShelfDao(Context context) {
        synchronized (SqliteShelfDao.class) {
            if (dbHelper == null) {
                dbHelper = new ShelfDbHelper(context.getApplicationContext());
            }
        }
    }

    public SQLiteDatabase getReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    @Override
    public boolean isExist(String ssid) {
        return database.exist(getReadableDatabase().query(TABLE_NAME, new String[]{SSID},
                SSID + "=?", new String[]{ssid}, null, null, null));
    }

    @Override
    public List<Book> getAllshelfbooks() {
        return database.query(getReadableDatabase().query(TABLE_NAME, null, null, null, null, null,
                ORDER_BY + " desc," + UPDATE_TIME + " desc"), BOOK_INFO_MAPPER);
    }

    /**
     * Inserts the book, or writes over the row of its ssid; new books go on top of the shelf.
     */
    @Override
    public boolean insert(Book book) {
        long now = System.currentTimeMillis();
        ContentValues values = toValues(book);
        values.put(INSERT_TIME, book.insertTime > 0 ? book.insertTime : now);
        values.put(UPDATE_TIME, now);
        values.put(ORDER_BY, book.orderBy > 0 ? book.orderBy : maxOrder() + 1);
        return getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    @Override
    public boolean insertShelfAddBook(Book book) {
        return insert(book);
    }

    @Override
    public boolean delete(String ssid) {
        return getWritableDatabase().delete(TABLE_NAME, SSID + "=?", new String[]{ssid}) > 0;
    }

    @Override
    public boolean updateOrder(String ssid, int order) {
        ContentValues values = new ContentValues();
        values.put(ORDER_BY, order);
        return update(ssid, values);
    }

    @Override
    public boolean updateBookProtocol(String ssid, String bookProtocol) {
        ContentValues values = new ContentValues();
        values.put(BOOK_PROTOCOL, bookProtocol);
        return update(ssid, values);
    }

    @Override
    public boolean updateCompletedFlag(String ssid, int completed) {
        ContentValues values = new ContentValues();
        values.put(COMPLETED, completed);
        return update(ssid, values);
    }

    @Override
    public boolean updateCompletedFlag(String ssid, long downloadTime) {
        ContentValues values = new ContentValues();
        values.put(COMPLETED, Book.BOOK_FINISHED);
        values.put(DOWNLOAD_TIME, downloadTime);
        return update(ssid, values);
    }

    @Override
    public boolean updateCompletedFlag(String ssid) {
        return updateCompletedFlag(ssid, Book.BOOK_FINISHED);
    }

    /**
     * The shelf row of ssid read through mapper, or null when the book is not on the shelf.
     */
    public <T> T get(String ssid, RowMapper<T> mapper) {
        return database.get(getReadableDatabase().query(TABLE_NAME, null, SSID + "=?",
                new String[]{ssid}, null, null, null), mapper);
    }

    private boolean update(String ssid, ContentValues values) {
        values.put(UPDATE_TIME, System.currentTimeMillis());
        return getWritableDatabase().update(TABLE_NAME, values, SSID + "=?", new String[]{ssid}) > 0;
    }

    private int maxOrder() {
        return database.queryForInt(getReadableDatabase().rawQuery(
                "SELECT MAX(" + ORDER_BY + ") FROM " + TABLE_NAME, null));
    }

    private static ContentValues toValues(Book book) {
        ContentValues values = new ContentValues();
        values.put(SSID, book.ssid);
        values.put(TITLE, book.title);
        values.put(AUTHOR, book.author);
        values.put(PUBLISHER, book.publisher);
        values.put(PUBLISH_DATE, book.publishdate);
        values.put(COVER, book.cover);
        values.put(PDZ_URL, book.pdzUrl);
        values.put(BOOK_PROTOCOL, book.bookProtocol);
        values.put(PAGE_URL, book.pageUrl);
        values.put(BOOK_PATH, book.bookPath);
        values.put(BOOK_TYPE, book.bookType);
        values.put(BOOK_SOURCE, book.book_source);
        values.put(CLASSIFY, book.classify);
        values.put(COMPLETED, book.completed);
        values.put(DOWNLOAD_TIME, book.downloadTime);
        values.put(EXTRAS, book.extras);
        values.put(IS_IMPORT, book.isImport);
        values.put(FROM_TYPE, book.fromType);
        return values;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column, int defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getInt(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    /**
     * Creates the t_shelf table and the t_classify table of the shelf categories.
     */
    public static class ShelfDbHelper extends SQLiteOpenHelper {

        public ShelfDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + SSID + " TEXT PRIMARY KEY, "
                    + TITLE + " TEXT, "
                    + AUTHOR + " TEXT, "
                    + PUBLISHER + " TEXT, "
                    + PUBLISH_DATE + " TEXT, "
                    + COVER + " TEXT, "
                    + PDZ_URL + " TEXT, "
                    + BOOK_PROTOCOL + " TEXT, "
                    + PAGE_URL + " TEXT, "
                    + BOOK_PATH + " TEXT, "
                    + BOOK_TYPE + " INTEGER, "
                    + BOOK_SOURCE + " INTEGER, "
                    + CLASSIFY + " TEXT, "
                    + COMPLETED + " INTEGER, "
                    + ORDER_BY + " INTEGER, "
                    + INSERT_TIME + " INTEGER, "
                    + UPDATE_TIME + " INTEGER, "
                    + DOWNLOAD_TIME + " INTEGER, "
                    + EXTRAS + " TEXT, "
                    + IS_IMPORT + " INTEGER, "
                    + FROM_TYPE + " INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + CLASSIFY_TABLE_NAME + " ("
                    + CLASSIFY_UUID + " TEXT PRIMARY KEY, "
                    + CLASSIFY_NAME + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + CLASSIFY_TABLE_NAME);
            onCreate(db);
        }
    }
}
