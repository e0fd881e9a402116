/*
 * Stores and reads notices in the noticeinfo table, tagging each row with the current account's
 * puid, and every query, update and delete filters on that puid. noticeMapper turns a row into a
 * NoticeInfo, and toContentValues does the reverse using the same column names. saveOrUpdate first
 * looks the id up with getNotice, then calls updateNotice or insertNotice. send_sign splits rows
 * into sent notices (1) and drafts (0), which deleteSent and deleteDrafts clear separately.
 * getInstance creates one shared instance lazily from the application context.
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

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;

import java.util.List;

/**
 * 通知的读写
 */

public class NoticeDao extends MainDbHolder {

    /**
     * Shared instance set by getInstance; it stays null until the first call, and because it is
     * public it can also be read or replaced directly.
     */
    public static NoticeDao instance;

    public NoticeDao(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one DAO; the application context is
     * used so the singleton keeps no reference to a short-lived Activity context.
     */
    public static synchronized NoticeDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads each column by name, and the names match those written by toContentValues, so a new
     * NoticeInfo field has to be added to both methods to round-trip.
     */
    public static final RowMapper<NoticeInfo> noticeMapper = new AbstractRowMapper<NoticeInfo>() {
        @Override
        public NoticeInfo fromCursor(Cursor cursor) throws SQLiteException {
            NoticeInfo info = new NoticeInfo();
            info.setId(getInt(cursor, "id"));
            info.setTitle(getString(cursor, "title"));
            info.setContent(getString(cursor, "content"));
            info.setImgStr(getString(cursor, "imgs"));
            info.setCreaterPuid(getString(cursor, "createrPuid"));
            info.setInsertTime(getLong(cursor, "insertTime"));
            info.setCreaterName(getString(cursor, "createrName"));
            info.setToNameStr(getString(cursor, "toNames"));
            info.setAttachment(getString(cursor, "attachment"));
            info.setSourceType(getInt(cursor, "sourceType"));
            info.setTag(getString(cursor, "tag"));
            info.setReplyStr(getString(cursor, "reply"));
            info.setIdCode(getString(cursor, "idCode"));
            // Only a stored 1 reads as sent, and 1 is also the value deleteSent matches; any other
            // value counts as a draft-side flag.
            info.setSend_sign(getInt(cursor, "send_sign") == 1);
            info.setCount_all(getInt(cursor, "count_all"));
            info.setCount_read(getInt(cursor, "count_read"));
            info.setLogo(getString(cursor, "logo"));
            info.setIsread(getInt(cursor, "isread"));
            info.setLetterMode(getString(cursor, "letterMode"));
            info.setAllowComments(getInt(cursor, "allowComments"));
            info.setReceiverArrayStr(getString(cursor, "receiverArray"));
            info.setToccStr(getString(cursor, "tocc"));
            info.setEditorId(getString(cursor, "editor_data_id"));
            info.setIsRtf(getInt(cursor, "is_rtf"));
            info.setRtf_content(getString(cursor, "rtf_content"));
            info.setExtendParamStr(getString(cursor, "extend_param"));
            info.setIssuingDeptId(getString(cursor, "issuing_dept_id"));
            info.setRedDot(getInt(cursor, "redDot"));
            return info;
        }
    };

    /**
     * 查询通知
     */
    public List<NoticeInfo> searchNotices(String keyword) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        // Wraps the keyword for a substring match: "exam" becomes "%exam%" and matches any title
        // or content containing it. A % or _ typed by the user also acts as a LIKE wildcard, and a
        // null keyword becomes "%null%".
        keyword = "%" + keyword + "%";
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();

        // Null columns selects every column the mapper reads, and with no order clause the rows
        // come back in SQLite's own order.
        Cursor cursor = db.query("noticeinfo", null, "(title like ? or content like ?) and puid =?", new String[]{keyword, keyword, puid}, null, null, null);

        return query(cursor, noticeMapper);
    }


    /**
     * 更新通知
     */
    public boolean updateNotice(NoticeInfo noticeInfo) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues cv = toContentValues(noticeInfo);
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String id = noticeInfo.getId() + "";

        // The id is compared as text, so 42 becomes "42". Returns true only if a row with that id
        // exists under the current puid, and a copy stored under another account is left
        // untouched.
        return db.update("noticeinfo", cv, "id=? and puid =?", new String[]{id, puid}) > 0;
    }


    /**
     * 通知个数
     */
    public int countNotices() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // count(1) yields a single row, so the check below mostly guards a null cursor, and the
        // result stays 0 if no row is read.
        Cursor cursor = db.rawQuery("select count(1) from noticeinfo where puid =?", new String[]{puid});

        int result = 0;
        if (cursor != null && cursor.moveToNext()) {
            result = cursor.getInt(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * 删除通知
     */
    public boolean delete(String id) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The deleted-row count is ignored, so this returns true whether or not the id existed.
        db.delete("noticeinfo", "id=? and puid =?", new String[]{id, puid});

        return true;
    }

    /**
     * 查询所有通知
     */
    public List<NoticeInfo> listNotices() {
        SQLiteDatabase db = dbManager.getReadableDatabase();

        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Sorted newest first by insertTime, which insertNotice fills with the current time when
        // the caller left it unset.
        Cursor cursor = db.query("noticeinfo", null, "puid =?", new String[]{puid}, null, null, "insertTime desc");

        return query(cursor, noticeMapper);
    }

    /**
     * 查询一条通知
     */
    public NoticeInfo getNotice(String id) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Cursor cursor = db.query("noticeinfo", null, "id =? and puid =?", new String[]{id, puid}, null, null, null);

        // saveOrUpdate treats a null result from this lookup as meaning the notice is not yet
        // stored for the current account.
        return get(cursor, noticeMapper);
    }

    /**
     * 删除已发公告
     */
    public boolean deleteSent() {
        SQLiteDatabase db = dbManager.getWritableDatabase();

        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();

        // Removes every sent notice (send_sign 1) of the current account and returns true
        // regardless of how many rows went.
        db.delete("noticeinfo", "send_sign =? and puid =?", new String[]{"1", puid});
        return true;
    }

    /**
     * Builds the row for both insert and update. The puid is taken from the signed-in account
     * rather than from the notice, so a save files the notice under whoever is current, and an
     * update rewrites id and puid with the same values it matched on.
     */
    private ContentValues toContentValues(NoticeInfo info) {
        ContentValues cv = new ContentValues();

        cv.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        cv.put("id", String.valueOf(info.getId()));
        cv.put("title", info.getTitle());
        cv.put("content", info.getContent());
        cv.put("imgs", info.getImgStr());
        cv.put("createrPuid", info.getCreaterPuid());
        cv.put("insertTime", info.getInsertTime());
        cv.put("createrName", info.getCreaterName());
        cv.put("toNames", info.getToNameStr());
        cv.put("attachment", info.getAttachment());
        cv.put("sourceType", info.getSourceType());
        cv.put("tag", info.getTag());
        cv.put("reply", info.getReplyStr());
        cv.put("idCode", info.getIdCode());
        cv.put("send_sign", info.getSend_sign());
        cv.put("count_all", info.getCount_all());
        cv.put("count_read", info.getCount_read());
        cv.put("logo", info.getLogo());
        cv.put("isread", info.getIsread());
        cv.put("letterMode", info.getLetterMode());
        cv.put("allowComments", info.getAllowComments());
        cv.put("receiverArray", info.getReceiverArrayStr());
        cv.put("tocc", info.getToccStr());
        cv.put("editor_data_id", info.getEditorId());
        cv.put("is_rtf", info.getIsRtf());
        cv.put("rtf_content", info.getRtf_content());
        cv.put("extend_param", info.getExtendParamStr());
        cv.put("issuing_dept_id", info.getIssuingDeptId());
        cv.put("redDot", info.getRedDot());

        return cv;
    }

    /**
     * 保存或是更新
     */
    public boolean saveOrUpdate(NoticeInfo notice) {
        if (notice == null) {
            return false;
        }
        // A null notice returns false before any query. Otherwise, if id 7 is already stored for
        // this account the notice is updated, and if not it is inserted; the lookup and the write
        // are separate, unlocked calls.
        if (getNotice(notice.getId() + "") != null) {
            return updateNotice(notice);
        } else {
            return insertNotice(notice);
        }
    }


    /**
     * 添加一条通知到数据库中
     */
    public boolean insertNotice(NoticeInfo noticeInfo) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        // A zero or negative insertTime is replaced by the current time in milliseconds. This also
        // changes the caller's object and puts the notice at the top of listNotices.
        if (noticeInfo.getInsertTime() <= 0) {
            noticeInfo.setInsertTime(System.currentTimeMillis());
        }
        ContentValues cv = toContentValues(noticeInfo);
        long row = db.insert("noticeinfo", null, cv);

        // db.insert returns -1 on failure, so any positive row id counts as success.
        return row > 0;
    }

    /**
     * 删除草稿
     */
    public boolean deleteDrafts() {
        SQLiteDatabase db = dbManager.getWritableDatabase();

        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Drafts are the rows with send_sign 0.
        db.delete("noticeinfo", "send_sign =? and puid =?", new String[]{"0", puid});
        return true;
    }
}
