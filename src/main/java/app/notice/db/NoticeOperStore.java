/*
 * Records per-account operations on notices in the notice_oper_info table, keyed by the current
 * puid and the notice id. saveOper is the only public write path: it checks hasOper and then calls
 * updateOper or insertOper, and both build their values through toContentValues. getAllOpers lists
 * the non-zero-status records, newest first. The mapper turns rows back into NoticeOperInfo
 * objects.
 */
package app.notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.MainDbHolder;

import java.util.List;

@NBSInstrumented
public class NoticeOperStore extends MainDbHolder {

    /**
     * One store per process, created lazily by the synchronized getInstance using the application
     * context.
     */
    public static NoticeOperStore instance;

    public synchronized static NoticeOperStore getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeOperStore(context.getApplicationContext());
        }
        return instance;
    }

    public NoticeOperStore(Context context) {
        super(context);
    }

    /**
     * Returns true when SQLite reports a positive rowid. A failed insert returns -1.
     */
    private boolean insertOper(NoticeOperInfo noticeOperInfo) {
        SQLiteDatabase db = dbManager.getWritableDb();
        ContentValues cv = toContentValues(noticeOperInfo);
        return NBSSQLiteInstrumentation.insert(db, "notice_oper_info", null, cv) > 0;
    }

    /**
     * Overwrites every column of the current account's row with this id, including insert_time,
     * which toContentValues may first default to now.
     */
    private boolean updateOper(NoticeOperInfo noticeOperInfo) {
        SQLiteDatabase db = dbManager.getWritableDb();
        ContentValues cv = toContentValues(noticeOperInfo);
        String where = "puid=? and id =?";
        String[] whereValues = {AccountManager.getInstance().getCurrentAccount().getPuid(), noticeOperInfo.getId() + ""};
        int row = NBSSQLiteInstrumentation.update(db, "notice_oper_info", cv, where, whereValues);
        return row > 0;
    }


    /**
     * A status of 0 is excluded; every other status, including NULL-free negatives, is returned,
     * newest insert_time first.
     */
    public List<NoticeOperInfo> getAllOpers() {
        SQLiteDatabase db = dbManager.getReadableDb();
        String sq = "puid =? and status !=?";
        String[] selectionArgs = new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(), "0"};
        String order = "insert_time desc";
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "notice_oper_info", null, sq, selectionArgs, null, null, order);
        return query(cursor, mapper);
    }

    /**
     * Synchronized with saveOper so a delete cannot run between saveOper's existence check and its
     * write on this instance. Returns true when at least one row for this puid and id was removed.
     */
    public synchronized boolean delete(String id) {
        SQLiteDatabase db = dbManager.getWritableDb();
        String where = "puid=? and id =?";
        String[] whereValues = {AccountManager.getInstance().getCurrentAccount().getPuid(), id};
        int rows = NBSSQLiteInstrumentation.delete(db, "notice_oper_info", where, whereValues);
        return rows > 0;
    }

    public NoticeOperInfo getOperById(String id) {
        SQLiteDatabase db = dbManager.getReadableDb();
        String sq = "puid =? and id =?";
        String[] selectionArgs = new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(), id + ""};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "notice_oper_info", null, sq, selectionArgs, null, null, null);
        return get(cursor, mapper);
    }

    /**
     * The puid always comes from the current account, not from the object, so a record is stored
     * under whoever is signed in when it is saved.
     */
    private ContentValues toContentValues(NoticeOperInfo noticeOperInfo) {
        ContentValues cv = new ContentValues();
        // Mutates the caller's object, giving it a timestamp on the first save. Later saves keep
        // that original time because it is then positive.
        if (noticeOperInfo.getInsert_time() <= 0) {
            noticeOperInfo.setInsert_time(System.currentTimeMillis());
        }
        cv.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        cv.put("id", noticeOperInfo.getId());
        cv.put("status", noticeOperInfo.getStatus());
        cv.put("insert_time", noticeOperInfo.getInsert_time());
        // The idCode property is stored in the column named sid, and the mapper reads it back from
        // sid.
        cv.put("sid", noticeOperInfo.getIdCode());
        cv.put("top", noticeOperInfo.getTop());
        cv.put("isread", noticeOperInfo.getIsread());
        cv.put("folderId", noticeOperInfo.getFolderId());
        cv.put("sendTag", noticeOperInfo.getSendTag());
        cv.put("redDot", noticeOperInfo.getRedDot());
        cv.put("foldId", noticeOperInfo.getFoldId());
        cv.put("foldTag", noticeOperInfo.getFoldTag());

        return cv;
    }

    /**
     * The int id is bound as text, so id 42 is bound as "42", the same way updateOper and delete
     * bind it.
     */
    private boolean hasOper(int id) {
        SQLiteDatabase db = dbManager.getReadableDb();
        String sq = "puid =? and id =?";
        String[] selectionArgs = new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(), id + ""};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "notice_oper_info", null, sq, selectionArgs, null, null, null);
        return exist(cursor);
    }

    /**
     * Upsert by puid and id. Because the method is synchronized, two concurrent saves of the same
     * id cannot both see "absent" and insert two rows.
     */
    public synchronized boolean saveOper(NoticeOperInfo noticeOperInfo) {

        if (hasOper(noticeOperInfo.getId())) {
            return updateOper(noticeOperInfo);
        } else {
            return insertOper(noticeOperInfo);
        }

    }


    /**
     * Rebuilds NoticeOperInfo from the columns written by toContentValues. puid is not mapped
     * back; it serves only as a filter.
     */
    public static final RowMapper<NoticeOperInfo> mapper = new AbstractRowMapper<NoticeOperInfo>() {
        @Override
        public NoticeOperInfo mapRow(Cursor cursor) throws SQLiteException {
            NoticeOperInfo noticeOperInfo = new NoticeOperInfo();
            noticeOperInfo.setId(getInt(cursor, "id"));
            noticeOperInfo.setStatus(getInt(cursor, "status"));
            // insert_time is stored as a millisecond long and read back with getLong.
            noticeOperInfo.setInsert_time(getLong(cursor, "insert_time"));
            noticeOperInfo.setIdCode(getString(cursor, "sid"));
            noticeOperInfo.setTop(getInt(cursor, "top"));
            noticeOperInfo.setIsread(getInt(cursor, "isread"));
            noticeOperInfo.setFolderId(getInt(cursor, "folderId"));
            noticeOperInfo.setSendTag(getInt(cursor, "sendTag"));
            noticeOperInfo.setRedDot(getInt(cursor, "redDot"));
            // foldId is read as a long, unlike the int-valued flags around it.
            noticeOperInfo.setFoldId(getLong(cursor, "foldId"));
            noticeOperInfo.setFoldTag(getInt(cursor, "foldTag"));
            return noticeOperInfo;
        }
    };
}
