package app.mobile.video.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.video.document.VideoPlayRecordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Local play history of open-course videos, one row per series.
 */
public class PlayRecordDao extends SQLiteOpenHelper {

    public static final String DB_NAME = "video_play_record.db";
    public static final int DB_VERSION = 1;
    public static final String TABLE = "play_record";

    public static final String SERIES_ID = "seriesId";
    public static final String NAME = "name";
    public static final String VIDEO_NAME = "videoName";
    public static final String VIDEO_COVER = "videoCover";
    public static final String VIDEO_EPISODE = "videoEpisode";
    public static final String PLAY_LENGTH = "playLength";
    public static final String RECORD_TYPE = "recordType";
    public static final String UPDATE_TIME = "updateTime";

    private static PlayRecordDao instance;

    private PlayRecordDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized PlayRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new PlayRecordDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + SERIES_ID + " TEXT PRIMARY KEY, " + NAME + " TEXT, "
                + VIDEO_NAME + " TEXT, " + VIDEO_COVER + " TEXT, " + VIDEO_EPISODE + " INTEGER, "
                + PLAY_LENGTH + " INTEGER, " + RECORD_TYPE + " INTEGER, " + UPDATE_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void insertOrUpdate(VideoPlayRecordInfo record) {
        ContentValues values = new ContentValues();
        values.put(SERIES_ID, record.getSeriesId());
        values.put(NAME, record.getName());
        values.put(VIDEO_NAME, record.getVideoName());
        values.put(VIDEO_COVER, record.getVideoCover());
        values.put(VIDEO_EPISODE, record.getVideoEpisode());
        values.put(PLAY_LENGTH, record.getPlayLength());
        values.put(RECORD_TYPE, record.getRecordType());
        values.put(UPDATE_TIME, System.currentTimeMillis());
        getWritableDatabase().replace(TABLE, null, values);
    }

    /**
     * The newest records of the given type, at most limit of them.
     */
    public List<VideoPlayRecordInfo> getRecords(int limit, int recordType) {
        List<VideoPlayRecordInfo> records = new ArrayList<VideoPlayRecordInfo>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, RECORD_TYPE + " = ?",
                new String[]{String.valueOf(recordType)}, null, null, UPDATE_TIME + " DESC", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                VideoPlayRecordInfo record = new VideoPlayRecordInfo();
                record.setSeriesId(cursor.getString(cursor.getColumnIndex(SERIES_ID)));
                record.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                record.setVideoName(cursor.getString(cursor.getColumnIndex(VIDEO_NAME)));
                record.setVideoCover(cursor.getString(cursor.getColumnIndex(VIDEO_COVER)));
                record.setVideoEpisode(cursor.getInt(cursor.getColumnIndex(VIDEO_EPISODE)));
                record.setPlayLength(cursor.getInt(cursor.getColumnIndex(PLAY_LENGTH)));
                record.setRecordType(cursor.getInt(cursor.getColumnIndex(RECORD_TYPE)));
                record.setUpdateTime(cursor.getLong(cursor.getColumnIndex(UPDATE_TIME)));
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public void delete(String seriesId) {
        deleteBySeriesId(seriesId);
    }

    public void deleteBySeriesId(String seriesId) {
        getWritableDatabase().delete(TABLE, SERIES_ID + " = ?", new String[]{seriesId});
    }

    public void deleteAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
