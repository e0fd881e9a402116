package app.shared.reader.epub.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The epub reader's marks on this device: bookmarks and page marks by uuid and book, each kept as
 * JSON with its operation (see the OPERATION enums) still to be synced. A page mark carries no
 * book of its own, so one saved without a book goes under the book whose marks were read last
 * (the open book).
 */
public class MarkDao extends SQLiteOpenHelper {

    public static final String DB_NAME = "db-reader-marks";
    public static final int DB_VERSION = 1;
    public static final String TABLE_BOOK_MARKS = "book_marks";
    public static final String TABLE_PAGE_MARKS = "page_marks";

    private static MarkDao instance;

    private final Gson gson = new Gson();
    private String currentBookId;

    public static synchronized MarkDao get(Context context) {
        if (instance == null) {
            instance = new MarkDao(context.getApplicationContext());
        }
        return instance;
    }

    private MarkDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BOOK_MARKS
                + " (uuid TEXT PRIMARY KEY, bookId TEXT, operation INTEGER, createTime INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PAGE_MARKS
                + " (uuid TEXT PRIMARY KEY, bookId TEXT, operation INTEGER, createTime INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void save(String table, String uuid, String bookId, int operation, long createTime, Object mark) {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("bookId", bookId);
        values.put("operation", operation);
        values.put("createTime", createTime);
        values.put("data", gson.toJson(mark));
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String findBookId(String table, String uuid) {
        Cursor cursor = getReadableDatabase().query(table, new String[]{"bookId"}, "uuid = ?",
                new String[]{uuid}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void insertBookMarks(BookMarks bookMarks) {
        save(TABLE_BOOK_MARKS, bookMarks.getUuid(), bookMarks.getBookId(), bookMarks.getOperation(),
                bookMarks.getCreateTime(), bookMarks);
    }

    public void update(BookMarks bookMarks) {
        String bookId = bookMarks.getBookId() != null ? bookMarks.getBookId()
                : findBookId(TABLE_BOOK_MARKS, bookMarks.getUuid());
        save(TABLE_BOOK_MARKS, bookMarks.getUuid(), bookId, bookMarks.getOperation(),
                bookMarks.getCreateTime(), bookMarks);
    }

    public void insertPageMark(PageMark pageMark) {
        savePageMark(currentBookId, pageMark);
    }

    public void update(PageMark pageMark) {
        String bookId = findBookId(TABLE_PAGE_MARKS, pageMark.getUuid());
        savePageMark(bookId != null ? bookId : currentBookId, pageMark);
    }

    public void savePageMark(String bookId, PageMark pageMark) {
        save(TABLE_PAGE_MARKS, pageMark.getUuid(), bookId, pageMark.getOperation(), pageMark.getCreateTime(),
                pageMark);
    }

    public void deletePageMark(PageMark pageMark) {
        getWritableDatabase().delete(TABLE_PAGE_MARKS, "uuid = ?", new String[]{pageMark.getUuid()});
    }

    public void deleteBookMarks(BookMarks bookMarks) {
        getWritableDatabase().delete(TABLE_BOOK_MARKS, "uuid = ?", new String[]{bookMarks.getUuid()});
    }

    /**
     * The book's bookmarks not deleted, oldest first.
     */
    public List<BookMarks> queryBookMarks(String bookId) {
        List<BookMarks> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_BOOK_MARKS, new String[]{"data"},
                "bookId = ? AND operation != ?",
                new String[]{bookId, String.valueOf(BookMarks.OPERATION.DELETE.ordinal())},
                null, null, "createTime ASC");
        try {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), BookMarks.class));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The book's page marks not deleted, oldest first; the book becomes the one marks without a
     * book are saved under.
     */
    public List<PageMark> queryPageMarks(String bookId) {
        currentBookId = bookId;
        List<PageMark> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_PAGE_MARKS, new String[]{"data"},
                "bookId = ? AND operation != ?",
                new String[]{bookId, String.valueOf(PageMark.OPERATION.DELETE.ordinal())},
                null, null, "createTime ASC");
        try {
            while (cursor.moveToNext()) {
                PageMark mark = gson.fromJson(cursor.getString(0), PageMark.class);
                if (mark.getDeleted() != 1) {
                    list.add(mark);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The book's page marks changed here and not yet synced (operation other than DEFAULT).
     */
    public List<PageMark> queryUnsyncedPageMarks(String bookId) {
        List<PageMark> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_PAGE_MARKS, new String[]{"data"},
                "bookId = ? AND operation != ?",
                new String[]{bookId, String.valueOf(PageMark.OPERATION.DEFAULT.ordinal())},
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), PageMark.class));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
