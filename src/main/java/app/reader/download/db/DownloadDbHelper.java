package app.reader.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.download.entity.DownloadFileInfo;

/**
 * Keeps one row per download task: the address it reads from and the bytes on disk of the total,
 * so a paused or interrupted download can show its progress and resume.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "book_download.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "download_file_info";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_EXIST_LEN = "exist_len";
    public static final String COLUMN_TOTAL_LEN = "total_len";

    private static DownloadDbHelper instance;

    public static synchronized DownloadDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ID + " TEXT PRIMARY KEY, "
                + COLUMN_URL + " TEXT, "
                + COLUMN_EXIST_LEN + " INTEGER, "
                + COLUMN_TOTAL_LEN + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * The stored info of the task, or null when none is stored.
     */
    public synchronized DownloadFileInfo getFileInfo(String id) {
        if (id == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, COLUMN_ID + "=?",
                new String[]{id}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DownloadFileInfo info = new DownloadFileInfo();
            info.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
            info.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
            info.setExistLen(cursor.getLong(cursor.getColumnIndex(COLUMN_EXIST_LEN)));
            info.setTotalLen(cursor.getLong(cursor.getColumnIndex(COLUMN_TOTAL_LEN)));
            return info;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes the info over any row of the same task id.
     */
    public synchronized void saveFileInfo(DownloadFileInfo info) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, info.getId());
        values.put(COLUMN_URL, info.getUrl());
        values.put(COLUMN_EXIST_LEN, info.getExistLen());
        values.put(COLUMN_TOTAL_LEN, info.getTotalLen());
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores the bytes on disk and the total length of the task.
     */
    public synchronized void updateLength(String id, long existLen, long totalLen) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_EXIST_LEN, existLen);
        values.put(COLUMN_TOTAL_LEN, totalLen);
        getWritableDatabase().update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{id});
    }

    public synchronized void deleteFileInfo(String id) {
        getWritableDatabase().delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{id});
    }
}
