package app.core.video.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 视频下载进度记录，按视频id保存已下载的字节数，用于断点续传
 */
public class DownloadRecordDao {

    private static DownloadRecordDao instance;

    private final VideoDbManager dbManager;

    private DownloadRecordDao(Context context) {
        dbManager = VideoDbManager.getInstance(context);
    }

    public static synchronized DownloadRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadRecordDao(context);
        }
        return instance;
    }

    /**
     * 保存（或覆盖）一条下载记录
     */
    public synchronized void saveRecord(String videoId, String url, String localPath, long fileSize, long downloadedSize) {
        ContentValues values = new ContentValues();
        values.put(VideoDbManager.COLUMN_VIDEO_ID, videoId);
        values.put(VideoDbManager.COLUMN_URL, url);
        values.put(VideoDbManager.COLUMN_LOCAL_PATH, localPath);
        values.put(VideoDbManager.COLUMN_FILE_SIZE, fileSize);
        values.put(VideoDbManager.COLUMN_DOWNLOADED_SIZE, downloadedSize);
        dbManager.getWritableDatabase().insertWithOnConflict(VideoDbManager.TABLE_DOWNLOAD_RECORD, null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 更新已下载的字节数
     */
    public synchronized void updateProgress(String videoId, long downloadedSize) {
        ContentValues values = new ContentValues();
        values.put(VideoDbManager.COLUMN_DOWNLOADED_SIZE, downloadedSize);
        dbManager.getWritableDatabase().update(VideoDbManager.TABLE_DOWNLOAD_RECORD, values,
                VideoDbManager.COLUMN_VIDEO_ID + " = ?", new String[]{videoId});
    }

    /**
     * 已下载的字节数，没有记录时返回0
     */
    public synchronized long getDownloadedSize(String videoId) {
        Cursor cursor = dbManager.getReadableDatabase().query(VideoDbManager.TABLE_DOWNLOAD_RECORD,
                new String[]{VideoDbManager.COLUMN_DOWNLOADED_SIZE}, VideoDbManager.COLUMN_VIDEO_ID + " = ?",
                new String[]{videoId}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized void remove(String videoId) {
        deleteRecord(videoId);
    }

    public synchronized void deleteRecord(String videoId) {
        dbManager.getWritableDatabase().delete(VideoDbManager.TABLE_DOWNLOAD_RECORD,
                VideoDbManager.COLUMN_VIDEO_ID + " = ?", new String[]{videoId});
    }
}
