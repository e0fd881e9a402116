package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.elnoren.document.Book;
import com.google.inject.Inject;

import app.database.BaseDatabase;
import app.database.RowMapper;
import app.notes.BookDao;

/**
 * The local books in SQLite: one row of the t_book table per book, keyed by ssid, with the
 * book's details, its local file and its download state.
 */
public class SqliteBookDao implements BookDao {

    public static final String DATABASE_NAME = "book.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "t_book";

    public static final String SSID = "ssid";
    public static final String TITLE = "title";
    public static final String AUTHOR = "author";
    public static final String PUBLISHER = "publisher";
    public static final String PUBLISH_DATE = "publishdate";
    public static final String COVER = "cover";
    public static final String MD5 = "md5";
    public static final String UUID = "uuid";
    public static final String PDZ_URL = "pdzUrl";
    public static final String BOOK_PROTOCOL = "bookProtocol";
    public static final String PAGE_URL = "pageUrl";
    public static final String BOOK_PATH = "bookPath";
    public static final String BOOK_TYPE = "bookType";
    public static final String BOOK_SOURCE = "book_source";
    public static final String PAGE_NUM = "pageNum";
    public static final String START_PAGE = "startPage";
    public static final String COMPLETED = "completed";
    public static final String INSERT_TIME = "insertTime";
    public static final String UPDATE_TIME = "updateTime";
    public static final String DOWNLOAD_TIME = "downloadTime";
    public static final String EXTRAS = "extras";
    public static final String IS_IMPORT = "isImport";
    public static final String FROM_TYPE = "fromType";

    /**
     * Maps a t_book row, or any row with its column names, to a Book.
     */
    public static final RowMapper<Book> BOOK_INFO_MAPPER = new RowMapper<Book>() {
        @Override
        public Book mapRow(Cursor cursor) throws SQLiteException {
            Book book = new Book(getString(cursor, SSID), getString(cursor, TITLE));
            book.author = getString(cursor, AUTHOR);
            book.publisher = getString(cursor, PUBLISHER);
            book.publishdate = getString(cursor, PUBLISH_DATE);
            book.cover = getString(cursor, COVER);
            book.md5 = getString(cursor, MD5);
            book.uuid = getString(cursor, UUID);
            book.pdzUrl = getString(cursor, PDZ_URL);
            book.bookProtocol = getString(cursor, BOOK_PROTOCOL);
            book.pageUrl = getString(cursor, PAGE_URL);
            book.bookPath = getString(cursor, BOOK_PATH);
            book.bookType = getInt(cursor, BOOK_TYPE, -1);
            book.book_source = getInt(cursor, BOOK_SOURCE, 0);
            book.pageNum = getInt(cursor, PAGE_NUM, 0);
            book.startPage = getInt(cursor, START_PAGE, 0);
            book.completed = getInt(cursor, COMPLETED, 0);
            book.insertTime = getLong(cursor, INSERT_TIME);
            book.updateTime = getLong(cursor, UPDATE_TIME);
            book.downloadTime = getLong(cursor, DOWNLOAD_TIME);
            book.extras = getString(cursor, EXTRAS);
            book.isImport = getInt(cursor, IS_IMPORT, 0);
            book.fromType = getInt(cursor, FROM_TYPE, 0);
            return book;
        }
    };

    private static BookDbHelper dbHelper;

    public BaseDatabase database = new BaseDatabase();

    @Inject
    public SqliteBookDao(Context context) {
        synchronized (SqliteBookDao.class) {
            if (dbHelper == null) {
                dbHelper = new BookDbHelper(context.getApplicationContext());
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
    public boolean exist(String ssid) {
        return database.exist(getReadableDatabase().query(TABLE_NAME, new String[]{SSID},
                SSID + "=?", new String[]{ssid}, null, null, null));
    }

    @Override
    public boolean existPath(String path) {
        return database.exist(getReadableDatabase().query(TABLE_NAME, new String[]{SSID},
                BOOK_PATH + "=?", new String[]{path}, null, null, null));
    }

    @Override
    public Book getBook(String ssid) {
        return get(ssid, BOOK_INFO_MAPPER);
    }

    @Override
    public <T> T get(String ssid, RowMapper<T> mapper) {
        return database.get(getReadableDatabase().query(TABLE_NAME, null,
                SSID + "=?", new String[]{ssid}, null, null, null), mapper);
    }

    /**
     * Inserts the book; a row already stored under its ssid is kept as it is.
     */
    @Override
    public boolean insertIfNotExist(Book book) {
        long now = System.currentTimeMillis();
        ContentValues values = toValues(book);
        values.put(INSERT_TIME, book.insertTime > 0 ? book.insertTime : now);
        values.put(UPDATE_TIME, now);
        return getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    @Override
    public boolean update(Book book) {
        return update(book.ssid, toValues(book));
    }

    @Override
    public boolean updateBookName(String ssid, String name) {
        ContentValues values = new ContentValues();
        values.put(TITLE, name);
        return update(ssid, values);
    }

    private boolean update(String ssid, ContentValues values) {
        values.put(UPDATE_TIME, System.currentTimeMillis());
        return getWritableDatabase().update(TABLE_NAME, values, SSID + "=?", new String[]{ssid}) > 0;
    }

    private static ContentValues toValues(Book book) {
        ContentValues values = new ContentValues();
        values.put(SSID, book.ssid);
        values.put(TITLE, book.title);
        values.put(AUTHOR, book.author);
        values.put(PUBLISHER, book.publisher);
        values.put(PUBLISH_DATE, book.publishdate);
        values.put(COVER, book.cover);
        values.put(MD5, book.md5);
        values.put(UUID, book.uuid);
        values.put(PDZ_URL, book.pdzUrl);
        values.put(BOOK_PROTOCOL, book.bookProtocol);
        values.put(PAGE_URL, book.pageUrl);
        values.put(BOOK_PATH, book.bookPath);
        values.put(BOOK_TYPE, book.bookType);
        values.put(BOOK_SOURCE, book.book_source);
        values.put(PAGE_NUM, book.pageNum);
        values.put(START_PAGE, book.startPage);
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
     * Creates the t_book table.
     */
    public static class BookDbHelper extends SQLiteOpenHelper {

        public BookDbHelper(Context context) {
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
                    + MD5 + " TEXT, "
                    + UUID + " TEXT, "
                    + PDZ_URL + " TEXT, "
                    + BOOK_PROTOCOL + " TEXT, "
                    + PAGE_URL + " TEXT, "
                    + BOOK_PATH + " TEXT, "
                    + BOOK_TYPE + " INTEGER, "
                    + BOOK_SOURCE + " INTEGER, "
                    + PAGE_NUM + " INTEGER, "
                    + START_PAGE + " INTEGER, "
                    + COMPLETED + " INTEGER, "
                    + INSERT_TIME + " INTEGER, "
                    + UPDATE_TIME + " INTEGER, "
                    + DOWNLOAD_TIME + " INTEGER, "
                    + EXTRAS + " TEXT, "
                    + IS_IMPORT + " INTEGER, "
                    + FROM_TYPE + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
