package app.core.video.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 视频下载数据库（单例）
 */
public class VideoDbManager extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "ssvideo_download.db";
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_DOWNLOAD_RECORD = "download_record";
    public static final String COLUMN_VIDEO_ID = "video_id";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_LOCAL_PATH = "local_path";
    public static final String COLUMN_FILE_SIZE = "file_size";
    public static final String COLUMN_DOWNLOADED_SIZE = "downloaded_size";

    private static VideoDbManager instance;

    private VideoDbManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized VideoDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoDbManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOAD_RECORD + " ("
                + COLUMN_VIDEO_ID + " TEXT PRIMARY KEY, "
                + COLUMN_URL + " TEXT, "
                + COLUMN_LOCAL_PATH + " TEXT, "
                + COLUMN_FILE_SIZE + " INTEGER DEFAULT 0, "
                + COLUMN_DOWNLOADED_SIZE + " INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD_RECORD);
        onCreate(db);
    }
}
