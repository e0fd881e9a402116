/*
 * Stores bookmarks in one SQLite table, turning Bookmark objects into rows and back through the
 * paired fillValues and readBookmark mappers. On first open the helper creates the table. For
 * stored versions below 4 it rebuilds the table in place with migrateTable. The typed methods find
 * rows by the text id column or by userPid. The raw methods take selections and values that the
 * caller builds for the same table. Every execSQL, query, insert, update and delete call goes
 * through the NBSSQLiteInstrumentation wrapper when the database is non-null.
 */
package app.bookmark.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.bookmark.Bookmark;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class BookmarkDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "resbookmark.db";
    /**
     * The open helper compares this with the stored version to choose onCreate or onUpgrade.
     * onUpgrade rebuilds the table only when the stored version is below 4.
     */
    public static final int DATABASE_VERSION = 4;
    public static final String TABLE_NAME = "bookmark";
    /**
     * SQLite autoincrement row key. The bookmark's own identifier is the separate text column id,
     * which every typed lookup uses.
     */
    public static final String COLUMN_ROW_ID = "_id";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_COURSE_ID = "courseId";
    public static final String COLUMN_CHAPTER_ID = "chapterId";
    public static final String COLUMN_COURSE_NAME = "courseName";
    public static final String COLUMN_CHAPTER_NAME = "chapterName";
    public static final String COLUMN_CREATE_TIME = "createTime";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_USER_PID = "userPid";
    /**
     * Holds the bookmark's chapter URL (see fillValues).
     */
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_TYPE = "type";
    /**
     * Holds the bookmark's special URL, not a course URL as the name suggests.
     */
    public static final String COLUMN_COURSE_URL = "courseUrl";
    /**
     * Part of the schema in createTableSql but left out of migrateTable's copy, so rows carried
     * over by a migration have it null.
     */
    public static final String COLUMN_JSON_INFO = "jsoninfo";

    // Rebuilds the table with the current schema and copies the old rows over.
    private void migrateTable(SQLiteDatabase db) {
        // One column list serves both the INSERT and SELECT halves of the copy. It leaves out _id,
        // so copied rows get fresh autoincrement keys, and it leaves out jsoninfo. Each listed
        // column must exist in the old table, or the copy throws.
        StringBuilder builder = new StringBuilder();
        builder.append(COLUMN_ID);
        builder.append(",");
        builder.append(COLUMN_COURSE_ID);
        builder.append(",");
        builder.append(COLUMN_CHAPTER_ID);
        builder.append(",");
        builder.append(COLUMN_COURSE_NAME);
        builder.append(",");
        builder.append(COLUMN_CHAPTER_NAME);
        builder.append(",");
        builder.append(COLUMN_CREATE_TIME);
        builder.append(",");
        builder.append(COLUMN_CONTENT);
        builder.append(",");
        builder.append(COLUMN_USER_PID);
        builder.append(",");
        builder.append(COLUMN_PATH);
        builder.append(",");
        builder.append(COLUMN_TYPE);
        builder.append(",");
        builder.append(COLUMN_COURSE_URL);
        String migrateOldData = "INSERT INTO " + TABLE_NAME+ "("
                + builder.toString() + ") " +
                "SELECT " + builder.toString() + " FROM " + TABLE_NAME + "_temp";
        // All four statements share one transaction. If any of them throws SQLException,
        // setTransactionSuccessful is skipped and endTransaction rolls everything back, which
        // leaves the original table under its original name.
        db.beginTransaction();

        try {
            // Renaming first frees the table name for the new schema while the old rows stay
            // readable under bookmark_temp.
            String sql1 = "ALTER TABLE " + TABLE_NAME + " RENAME TO " + TABLE_NAME + "_temp";
            // The instanceof test holds for any non-null db, so the wrapper's execSQL is the call
            // that runs. The same pattern repeats below.
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql1);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sql1);
            }

            // Uses the same statement as onCreate, so a migrated database ends up with the same
            // layout as a fresh one.
            String sql4 = createTableSql();
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql4);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sql4);
            }

            // Copies every old row. For example, a row with id "a" and courseId "c1" lands in the
            // new table with a new _id and a null jsoninfo.
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(migrateOldData);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, migrateOldData);
            }

            // Dropped only after the copy has run. Dropping it earlier would lose the old rows.
            String sql6 = "DROP TABLE " + TABLE_NAME + "_temp";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql6);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sql6);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // The exception is printed and not rethrown, so the method returns normally after the
            // rollback in finally.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds the CREATE TABLE statement shared by creation and migration. Under SQLite's type-name
     * rules, the declared type Long gives createTime NUMERIC affinity.
     */
    private String createTableSql() {
        return new StringBuilder()
                .append("create table ")
                .append(TABLE_NAME)
                .append("(")
                .append(COLUMN_ROW_ID).append(" integer primary key autoincrement, ")
                .append(COLUMN_ID).append(" text,")
                .append(COLUMN_COURSE_ID).append(" text,")
                .append(COLUMN_CHAPTER_ID).append(" text,")
                .append(COLUMN_COURSE_NAME).append(" text,")
                .append(COLUMN_CHAPTER_NAME).append(" text,")
                .append(COLUMN_CREATE_TIME).append(" Long,")
                .append(COLUMN_CONTENT).append(" text,")
                .append(COLUMN_PATH).append(" text,")
                .append(COLUMN_USER_PID).append(" text,")
                .append(COLUMN_COURSE_URL).append(" text,")
                .append(COLUMN_JSON_INFO).append(" text,")
                .append(COLUMN_TYPE).append(" integer)")
                .toString();
    }

    public BookmarkDatabaseHelper(Context context) {
        // The null cursor factory selects SQLite's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs when the database file has no schema yet, and creates the table in the current layout.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sb = createTableSql().toString();
        if(!(db instanceof SQLiteDatabase)) {
            db.execSQL(sb);
        }else{
            NBSSQLiteInstrumentation.execSQL(db, sb);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored version below 4 takes the same rebuild. For example, an upgrade from 2 to 4
        // runs migrateTable once, and a later upgrade that starts at 4 does nothing here.
        if (oldVersion < 4) {
            migrateTable(db);
        }
    }

    /**
     * Returns the row whose id equals the argument. It returns null when no row matches or when
     * any exception is thrown. The cursor is closed in finally on every path.
     */
    public Bookmark query(String id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if(!(db instanceof SQLiteDatabase)) {
                cursor = db.query(TABLE_NAME,
                        null,
                        COLUMN_ID + "=?",
                        new String[]{id},
                        null, null, null);
            }else{
                cursor = NBSSQLiteInstrumentation.query(db, TABLE_NAME,
                        null,
                        COLUMN_ID + "=?",
                        new String[]{id},
                        null, null, null);
            }
            Bookmark bookmark = new Bookmark();
            // Only the first match is read. Other rows with the same id are ignored.
            if (cursor.moveToNext()) {
                readBookmark(cursor,bookmark);
            } else {
                return null;
            }
            return bookmark;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads every row in whatever order SQLite returns, since no ORDER BY is given. An empty table
     * gives an empty list, not null. If an exception is thrown partway, the rows read so far are
     * returned.
     */
    public List<Bookmark> queryAll() {
        Cursor cursor = null;
        List<Bookmark> lstBookmark = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if(!(db instanceof SQLiteDatabase)) {
                cursor = db.query(TABLE_NAME,
                        null,
                        null,
                        null,
                        null, null, null);
            }else{
                cursor = NBSSQLiteInstrumentation.query(db, TABLE_NAME,
                        null,
                        null,
                        null,
                        null, null, null);
            }
            while (cursor.moveToNext()) {
                Bookmark bookmark = new Bookmark();
                readBookmark(cursor,bookmark);
                lstBookmark.add(bookmark);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lstBookmark;
    }

    /**
     * Inserts a row without _id, so autoincrement assigns it. Returns the new row id as an int, or
     * -1 when insert fails. Inserting the same bookmark twice creates two rows with the same id.
     */
    public int insertBookmark(Bookmark bookmark) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        fillValues(bookmark,values);
        long ret = 0;
        if(!(db instanceof SQLiteDatabase)) {
            ret = db.insert(TABLE_NAME, null, values);
        }else{
            ret = NBSSQLiteInstrumentation.insert(db, TABLE_NAME, null, values);
        }
        return (int) ret;
    }

    /**
     * Maps a Bookmark onto columns and must stay in step with readBookmark: chapterUrl goes to
     * path, specialUrl to courseUrl, puid to userPid and insertTime to createTime.
     */
    private void fillValues(Bookmark bookmark, ContentValues values) {
        values.put(COLUMN_ID, bookmark.getId());
        values.put(COLUMN_CHAPTER_ID, bookmark.getChapterId());
        values.put(COLUMN_CHAPTER_NAME, bookmark.getChapterName());
        values.put(COLUMN_CONTENT, bookmark.getContent());
        values.put(COLUMN_COURSE_ID, bookmark.getCourseId());
        values.put(COLUMN_COURSE_NAME, bookmark.getCourseName());
        values.put(COLUMN_CREATE_TIME, bookmark.getInsertTime());
        values.put(COLUMN_USER_PID, bookmark.getPuid());
        values.put(COLUMN_PATH, bookmark.getChapterUrl());
        values.put(COLUMN_TYPE, bookmark.getType());
        values.put(COLUMN_COURSE_URL, bookmark.getSpecialUrl());
        values.put(COLUMN_JSON_INFO, bookmark.getJsonInfo());
    }

    /**
     * Looks up columns by name, so the cursor must include all twelve read columns, as the null
     * projections in query and queryAll give. _id is not read.
     */
    private void readBookmark(Cursor cursor, Bookmark bookmark) {
        bookmark.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
        bookmark.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
        bookmark.setChapterId(cursor.getString(cursor.getColumnIndex(COLUMN_CHAPTER_ID)));
        bookmark.setChapterName(cursor.getString(cursor.getColumnIndex(COLUMN_CHAPTER_NAME)));
        bookmark.setInsertTime(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
        bookmark.setCourseId(cursor.getString(cursor.getColumnIndex(COLUMN_COURSE_ID)));
        bookmark.setCourseName(cursor.getString(cursor.getColumnIndex(COLUMN_COURSE_NAME)));
        bookmark.setPuid(cursor.getString(cursor.getColumnIndex(COLUMN_USER_PID)));
        bookmark.setChapterUrl(cursor.getString(cursor.getColumnIndex(COLUMN_PATH)));
        bookmark.setSpecialUrl(cursor.getString(cursor.getColumnIndex(COLUMN_COURSE_URL)));
        bookmark.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
        bookmark.setJsonInfo(cursor.getString(cursor.getColumnIndex(COLUMN_JSON_INFO)));
    }

    /**
     * Hands the open cursor to the caller, who must close it. A null columns, selection or
     * sortOrder means all columns, all rows or SQLite's default order.
     */
    public Cursor queryRaw(String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        if(!(db instanceof SQLiteDatabase)) {
            cursor = db.query(TABLE_NAME, columns,
                    selection,
                    selectionArgs,
                    null, null, sortOrder);
        }else{
            cursor = NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns,
                    selection,
                    selectionArgs,
                    null, null, sortOrder);
        }
        return cursor;
    }

    /**
     * Inserts caller-built values as they are, with no mapping, and returns the row id as an int
     * or -1 on failure.
     */
    public int insertValues(ContentValues contentValues) {
        SQLiteDatabase db = this.getReadableDatabase();
        long ret = 0;
        if(!(db instanceof SQLiteDatabase)) {
            ret = db.insert(TABLE_NAME, null, contentValues);
        }else{
            ret = NBSSQLiteInstrumentation.insert(db, TABLE_NAME, null, contentValues);
        }
        return (int) ret;
    }

    /**
     * Returns the number of rows deleted. A null whereClause deletes every row in the table.
     */
    public int deleteRaw(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = this.getReadableDatabase();
        int ret = 0;
        if(!(db instanceof SQLiteDatabase)) {
            ret = db.delete(TABLE_NAME, whereClause, whereArgs);
        }else{
            ret = NBSSQLiteInstrumentation.delete(db, TABLE_NAME, whereClause, whereArgs);
        }
        return ret;
    }

    /**
     * Returns the number of rows changed. A null whereClause updates every row.
     */
    public int updateRaw(ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = this.getReadableDatabase();
        int ret = 0;
        if(!(db instanceof SQLiteDatabase)) {
            ret = db.update(TABLE_NAME, values, whereClause, whereArgs);
        }else{
            ret = NBSSQLiteInstrumentation.update(db, TABLE_NAME, values, whereClause, whereArgs);
        }
        return ret;
    }

    /**
     * Rewrites all mapped columns of each row whose id equals the bookmark's id and leaves _id
     * alone. Returns the number of rows changed, or 0 when none matched.
     */
    public int updateBookmark(Bookmark bookmark) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        fillValues(bookmark, values);
        int ret = 0;
        if(!(db instanceof SQLiteDatabase)) {
            // Concatenating with "" turns a null id into the text "null", which matches only rows
            // that store that text.
            ret = db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{bookmark.getId() + ""});
        }else{
            ret = NBSSQLiteInstrumentation.update(db, TABLE_NAME, values, COLUMN_ID + "=?", new String[]{bookmark.getId() + ""});
        }
        return ret;
    }

    /**
     * Removes every row with this id and returns the count, 0 when there was none.
     */
    public int deleteById(String bookmarkId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int ret = 0;
        if(!(db instanceof SQLiteDatabase)) {
            ret = db.delete(TABLE_NAME,
                    COLUMN_ID + "=?",
                    new String[]{bookmarkId});
        }else{
            ret = NBSSQLiteInstrumentation.delete(db, TABLE_NAME,
                    COLUMN_ID + "=?",
                    new String[]{bookmarkId});
        }
        return ret;
    }

    /**
     * Removes all bookmarks stored under one userPid. For example, three rows under the same puid
     * are all deleted and 3 is returned.
     */
    public int deleteByUserPid(String puid) {
        SQLiteDatabase db = this.getWritableDatabase();
        int ret = 0;
        if(!(db instanceof SQLiteDatabase)) {
            ret = db.delete(TABLE_NAME,
                    COLUMN_USER_PID + "=?",
                    new String[]{puid});
        }else{
            ret = NBSSQLiteInstrumentation.delete(db, TABLE_NAME,
                    COLUMN_USER_PID + "=?",
                    new String[]{puid});
        }
        return ret;
    }
}
