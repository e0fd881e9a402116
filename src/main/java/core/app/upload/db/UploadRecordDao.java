package core.app.upload.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.upload.entity.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads started from the upload form and not finished yet, kept in a small SQLite table so the
 * detail screen can list them after a restart.
 */
public class UploadRecordDao extends SQLiteOpenHelper {

    public static final String DB_NAME = "upload_records.db";
    public static final String TABLE = "upload_record";

    public static volatile UploadRecordDao instance;

    public UploadRecordDao(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static UploadRecordDao getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadRecordDao.class) {
                if (instance == null) {
                    instance = new UploadRecordDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (upid TEXT PRIMARY KEY, uploadUrl TEXT, title TEXT,"
                + " autor TEXT, abstracts TEXT, fileType INTEGER, localPath TEXT, uploadTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Stores the upload, replacing an earlier record of the same upid.
     */
    public synchronized void addUpload(UploadFileInfo fi) {
        ContentValues values = new ContentValues();
        values.put("upid", fi.getUpid());
        values.put("uploadUrl", fi.getUploadUrl());
        values.put("title", fi.getTitle());
        values.put("autor", fi.getAutor());
        values.put("abstracts", fi.getAbstracts());
        values.put("fileType", fi.getFileType());
        values.put("localPath", fi.getLocalPath());
        values.put("uploadTime", fi.getUploadTime());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteUpload(String upid) {
        getWritableDatabase().delete(TABLE, "upid = ?", new String[]{upid});
    }

    public synchronized List<UploadFileInfo> getUploadFiles(int fileType) {
        List<UploadFileInfo> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE, null, "fileType = ?",
                new String[]{String.valueOf(fileType)}, null, null, "uploadTime");
        try {
            while (c.moveToNext()) {
                UploadFileInfo fi = new UploadFileInfo();
                fi.setUpid(c.getString(c.getColumnIndex("upid")));
                fi.setUploadUrl(c.getString(c.getColumnIndex("uploadUrl")));
                fi.setTitle(c.getString(c.getColumnIndex("title")));
                fi.setAutor(c.getString(c.getColumnIndex("autor")));
                fi.setAbstracts(c.getString(c.getColumnIndex("abstracts")));
                fi.setFileType(c.getInt(c.getColumnIndex("fileType")));
                fi.setLocalPath(c.getString(c.getColumnIndex("localPath")));
                fi.setUploadTime(c.getLong(c.getColumnIndex("uploadTime")));
                list.add(fi);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
