package app.notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.MainDbHolder;

import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.study.account.AccountManager;

import java.util.List;

/**
 * 通知文件夹的本地读写（list_noticefolder），每行属于当前账号
 */

public class FolderManager extends MainDbHolder {

    /**
     * Maps one list_noticefolder row; the column names are those of NoticeFolderTable.
     */
    public static final RowMapper<Folders> mapper = new AbstractRowMapper<Folders>() {
        @Override
        public Folders fromCursor(Cursor cursor) throws SQLiteException {
            Folders folders = new Folders();
            folders.setId(getInt(cursor, NoticeFolderTable.COLUMN_FOLDER_ID));
            folders.setCreaterPuid(getString(cursor, NoticeFolderTable.COLUMN_CREATER_PUID));
            folders.setTop(getInt(cursor, NoticeFolderTable.COLUMN_FOLDER_TOP));
            folders.setFolderName(getString(cursor, NoticeFolderTable.COLUMN_FOLDER_NAME));
            folders.setNoticeCount(getInt(cursor, NoticeFolderTable.COLUMN_NOTICE_COUNT));
            folders.setOrder(getInt(cursor, NoticeFolderTable.COLUMN_FOLDER_ORDER));
            folders.setUuid(getString(cursor, NoticeFolderTable.COLUMN_FOLDER_UUID));
            folders.setNoReadCount(getInt(cursor, NoticeFolderTable.COLUMN_UNREAD_COUNT));
            folders.setPid(getInt(cursor, NoticeFolderTable.COLUMN_FOLDER_PID));
            folders.setSendFolder(getInt(cursor, NoticeFolderTable.COLUMN_SEND_FOLDER));
            return folders;
        }
    };

    public static FolderManager instance;

    public FolderManager(Context context) {
        super(context);
    }

    public static synchronized FolderManager getInstance(Context context) {
        if (instance == null) {
            instance = new FolderManager(context.getApplicationContext());
        }
        return instance;
    }

    private String currentPuid() {
        return AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    private ContentValues toContentValues(Folders folders) {
        ContentValues cv = new ContentValues();
        cv.put(NoticeFolderTable.COLUMN_PUID, currentPuid());
        cv.put(NoticeFolderTable.COLUMN_FOLDER_ID, folders.getId());
        cv.put(NoticeFolderTable.COLUMN_CREATER_PUID, folders.getCreaterPuid());
        cv.put(NoticeFolderTable.COLUMN_FOLDER_TOP, folders.getTop());
        cv.put(NoticeFolderTable.COLUMN_FOLDER_NAME, folders.getFolderName());
        cv.put(NoticeFolderTable.COLUMN_NOTICE_COUNT, folders.getNoticeCount());
        cv.put(NoticeFolderTable.COLUMN_FOLDER_ORDER, folders.getOrder());
        cv.put(NoticeFolderTable.COLUMN_FOLDER_UUID, folders.getUuid());
        cv.put(NoticeFolderTable.COLUMN_UNREAD_COUNT, folders.getNoReadCount());
        cv.put(NoticeFolderTable.COLUMN_FOLDER_PID, folders.getPid());
        cv.put(NoticeFolderTable.COLUMN_SEND_FOLDER, folders.getSendFolder());
        return cv;
    }

    /**
     * 查询当前账号的文件夹，按置顶和排序
     */
    public List<Folders> listFolders() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(NoticeFolderTable.TABLE_NAME, null, NoticeFolderTable.COLUMN_PUID + " =?",
                new String[]{currentPuid()}, null, null,
                NoticeFolderTable.COLUMN_FOLDER_TOP + " desc, " + NoticeFolderTable.COLUMN_FOLDER_ORDER + " asc");
        return query(cursor, mapper);
    }

    public Folders getFolder(String id) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(NoticeFolderTable.TABLE_NAME, null,
                NoticeFolderTable.COLUMN_PUID + " =? and " + NoticeFolderTable.COLUMN_FOLDER_ID + " =?",
                new String[]{currentPuid(), id}, null, null, null);
        return get(cursor, mapper);
    }

    public Folders getFolderById(String id) {
        return getFolder(id);
    }

    /**
     * 保存：存在则更新，否则插入
     */
    public boolean saveFolder(Folders folders) {
        synchronized (this) {
            if (getFolder(folders.getId() + "") != null) {
                return updateFolder(folders);
            }
            SQLiteDatabase db = dbManager.getWritableDatabase();
            return db.insert(NoticeFolderTable.TABLE_NAME, null, toContentValues(folders)) > 0;
        }
    }

    public boolean updateFolder(Folders folders) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.update(NoticeFolderTable.TABLE_NAME, toContentValues(folders),
                NoticeFolderTable.COLUMN_PUID + " =? and " + NoticeFolderTable.COLUMN_FOLDER_ID + " =?",
                new String[]{currentPuid(), folders.getId() + ""}) > 0;
    }

    public boolean delete(String id) {
        synchronized (this) {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            return db.delete(NoticeFolderTable.TABLE_NAME,
                    NoticeFolderTable.COLUMN_PUID + " =? and " + NoticeFolderTable.COLUMN_FOLDER_ID + " =?",
                    new String[]{currentPuid(), id}) > 0;
        }
    }

    /**
     * 删除当前账号的全部文件夹（全量同步前）
     */
    public boolean deleteAll() {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.delete(NoticeFolderTable.TABLE_NAME, NoticeFolderTable.COLUMN_PUID + " =?",
                new String[]{currentPuid()}) > 0;
    }

    /**
     * 清空当前账号所有文件夹的未读数
     */
    public boolean reset() {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(NoticeFolderTable.COLUMN_UNREAD_COUNT, 0);
        return db.update(NoticeFolderTable.TABLE_NAME, cv, NoticeFolderTable.COLUMN_PUID + " =?",
                new String[]{currentPuid()}) > 0;
    }
}
