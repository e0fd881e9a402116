package app.course;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.rklive.RkChapterEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live chapters downloaded for offline replay, one row per account, course and chapter,
 * with the download and unzip progress of each.
 */
public class ChapterDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "rk_chapter.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "rk_chapter";

    private static ChapterDbHelper instance;

    public static synchronized ChapterDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ChapterDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private ChapterDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "id INTEGER, "
                + "course_id INTEGER, "
                + "puid TEXT, "
                + "chapter_name TEXT, "
                + "chapter_index INTEGER, "
                + "teacher TEXT, "
                + "classify TEXT, "
                + "course_name TEXT, "
                + "file_path TEXT, "
                + "download_url TEXT, "
                + "sub_room_id TEXT, "
                + "share TEXT, "
                + "expiry_time TEXT, "
                + "time_stamp TEXT, "
                + "current_size INTEGER, "
                + "total_size INTEGER, "
                + "download_status INTEGER, "
                + "unzip_status INTEGER, "
                + "start_download INTEGER, "
                + "PRIMARY KEY (puid, course_id, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * The chapters matching the selection (a where clause over the column names), in stored order.
     */
    public List<RkChapterEntity> query(String selection) {
        return queryChapters(selection, null);
    }

    public List<RkChapterEntity> queryChapters(String selection) {
        return queryChapters(selection, null);
    }

    public synchronized List<RkChapterEntity> queryChapters(String selection, String orderBy, String... selectionArgs) {
        List<RkChapterEntity> chapters = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                RkChapterEntity chapter = new RkChapterEntity();
                chapter.setId(cursor.getInt(cursor.getColumnIndex("id")));
                chapter.setCourseId(cursor.getInt(cursor.getColumnIndex("course_id")));
                chapter.setPuid(cursor.getString(cursor.getColumnIndex("puid")));
                chapter.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
                chapter.setChapterIndex(cursor.getInt(cursor.getColumnIndex("chapter_index")));
                chapter.setTeacher(cursor.getString(cursor.getColumnIndex("teacher")));
                chapter.setClassify(cursor.getString(cursor.getColumnIndex("classify")));
                chapter.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
                chapter.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                chapter.setDownloadUrl(cursor.getString(cursor.getColumnIndex("download_url")));
                chapter.setSubRoomId(cursor.getString(cursor.getColumnIndex("sub_room_id")));
                chapter.setShare(cursor.getString(cursor.getColumnIndex("share")));
                chapter.setExpiryTime(cursor.getString(cursor.getColumnIndex("expiry_time")));
                chapter.setTimeStamp(cursor.getString(cursor.getColumnIndex("time_stamp")));
                chapter.setCurrentSize(cursor.getLong(cursor.getColumnIndex("current_size")));
                chapter.setTotalSize(cursor.getLong(cursor.getColumnIndex("total_size")));
                chapter.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("download_status")));
                chapter.setUnzipStatus(cursor.getInt(cursor.getColumnIndex("unzip_status")));
                chapter.setStartDownload(cursor.getInt(cursor.getColumnIndex("start_download")));
                chapters.add(chapter);
            }
        } finally {
            cursor.close();
        }
        return chapters;
    }

    /**
     * Writes the chapter over any row of the same account, course and chapter.
     */
    public synchronized void save(RkChapterEntity chapter) {
        ContentValues values = new ContentValues();
        values.put("id", chapter.getId());
        values.put("course_id", chapter.getCourseId());
        values.put("puid", chapter.getPuid());
        values.put("chapter_name", chapter.getChapterName());
        values.put("chapter_index", chapter.getChapterIndex());
        values.put("teacher", chapter.getTeacher());
        values.put("classify", chapter.getClassify());
        values.put("course_name", chapter.getCourseName());
        values.put("file_path", chapter.getFilePath());
        values.put("download_url", chapter.getDownloadUrl());
        values.put("sub_room_id", chapter.getSubRoomId());
        values.put("share", chapter.getShare());
        values.put("expiry_time", chapter.getExpiryTime());
        values.put("time_stamp", chapter.getTimeStamp());
        values.put("current_size", chapter.getCurrentSize());
        values.put("total_size", chapter.getTotalSize());
        values.put("download_status", chapter.getDownloadStatus());
        values.put("unzip_status", chapter.getUnzipStatus());
        values.put("start_download", chapter.isStartDownload());
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void delete(String puid, String courseId, String chapterId) {
        getWritableDatabase().delete(TABLE_NAME, "puid=? and course_id=? and id=?",
                new String[]{puid, courseId, chapterId});
    }

    public void deleteChapter(String puid, String courseId, String chapterId) {
        delete(puid, courseId, chapterId);
    }
}
