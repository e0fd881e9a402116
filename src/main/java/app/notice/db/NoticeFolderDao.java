/*
 * Keeps notice folder records in notice_folder_oper_info, tagging each row with the current
 * account's puid, and every read, update and delete filters on that puid. saveFolder is the only
 * public write path: while holding a lock on this DAO it checks existsFolder, then calls
 * updateFolder or insertFolder, and both of these build the row with toContentValues. delete takes
 * the same lock, so a save and a delete on one instance do not interleave. listFolders leaves out
 * rows whose status is 0.
 */
package app.notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.MainDbHolder;

import com.elnoren.mobile.notify.bean.NoticeFolderOperInfo;
import com.elnoren.study.account.AccountManager;

import java.util.List;

/**
 * 通知调整文件夹的读写
 */

public class NoticeFolderDao extends MainDbHolder {

    /**
     * The folder's order is stored in a column named folderOrder, matching the key that
     * toContentValues writes.
     */
    public static final RowMapper<NoticeFolderOperInfo> folderMapper = new AbstractRowMapper<NoticeFolderOperInfo>() {
        @Override
        public NoticeFolderOperInfo fromCursor(Cursor cursor) throws SQLiteException {
            NoticeFolderOperInfo info = new NoticeFolderOperInfo();

            info.setId(getInt(cursor, "id"));
            info.setStatus(getInt(cursor, "status"));
            info.setInsert_time(getLong(cursor, "insert_time"));
            info.setPid(getInt(cursor, "pid"));
            info.setFolderName(getString(cursor, "folderName"));
            info.setTop(getInt(cursor, "top"));
            info.setOrder(getInt(cursor, "folderOrder"));
            return info;
        }
    };
    public static NoticeFolderDao instance;

    public NoticeFolderDao(Context context) {
        super(context);
    }

    /**
     * Creates the shared DAO lazily from the application context under a class-level lock.
     */
    public static synchronized NoticeFolderDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeFolderDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 添加文件夹
     */
    private boolean insertFolder(NoticeFolderOperInfo folderOperInfo) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues cv = toContentValues(folderOperInfo);
        long row = db.insert("notice_folder_oper_info", null, cv);
        return row > 0;
    }

    /**
     * 更新文件夹
     */
    private boolean updateFolder(NoticeFolderOperInfo folderOperInfo) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues cv = toContentValues(folderOperInfo);
        String id = "" + folderOperInfo.getId();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();

        // Returns true only when a row with this id exists under the current puid.
        return db.update("notice_folder_oper_info", cv, "puid=? and id =?", new String[]{puid, id}) > 0;
    }


    /**
     * 查询文件夹
     */
    public List<NoticeFolderOperInfo> listFolders() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();

        // Rows with status 0 stay in the table but are not listed; the rest come back newest first
        // by insert_time.
        Cursor cursor = db.query("notice_folder_oper_info", null, "puid =? and status !=?", new String[]{puid, "0"}, null, null, "insert_time desc");

        return query(cursor, folderMapper);
    }

    /**
     * 删除文件夹
     *
     * @param id 文件夹id
     */
    public boolean delete(String id) {
        synchronized (this) {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();

            // Returns false when no row matched the id for the current account.
            int colum = db.delete("notice_folder_oper_info", "puid=? and id =?", new String[]{puid, id});
            return colum > 0;
        }
    }

    public NoticeFolderOperInfo getFolder(String id) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();

        // id + "" turns a null id into the text "null" instead of passing null as the argument.
        Cursor cursor = db.query("notice_folder_oper_info", null, "puid =? and id =?",
                new String[]{puid, id + ""}, null, null, null);
        return get(cursor, folderMapper);
    }

    private ContentValues toContentValues(NoticeFolderOperInfo operInfo) {
        ContentValues cv = new ContentValues();

        // An unset insert_time is filled with the current time and written back into the caller's
        // object, so updating a folder that has no time also moves it to the top of listFolders.
        if (operInfo.getInsert_time() <= 0) {
            operInfo.setInsert_time(System.currentTimeMillis());
        }
        cv.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        cv.put("id", operInfo.getId());
        cv.put("status", operInfo.getStatus());
        cv.put("insert_time", operInfo.getInsert_time());
        cv.put("pid", operInfo.getPid());
        cv.put("folderName", operInfo.getFolderName());
        cv.put("top", operInfo.getTop());
        cv.put("folderOrder", operInfo.getOrder());

        return cv;
    }

    /**
     * 文件夹是否存在
     */
    private boolean existsFolder(int id) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();

        // Selects every column, though only whether a row is present is used.
        Cursor cursor = db.query("notice_folder_oper_info", null, "puid =? and id =?", new String[]{puid, id + ""}, null, null, null);

        return exist(cursor);
    }

    /**
     * 保存
     */
    public boolean saveFolder(NoticeFolderOperInfo folderOperInfo) {
        // The lock covers both the existence check and the write, so two saves of the same id on
        // this instance cannot both insert.
        synchronized (this) {
            if (existsFolder(folderOperInfo.getId())) {
                return updateFolder(folderOperInfo);
            } else {
                return insertFolder(folderOperInfo);
            }
        }
    }
}
