/*
 * Stores the current account's praise actions in the notice_praise_oper_info table. A record is
 * located by type together with noticeId when type is 0, and by type together with replyId for any
 * other type. getPraise and deletePraiseByIds apply that same rule, and deletePraise forwards an
 * object's three keys to deletePraiseByIds. insertPraise always adds a row, and getAllPraises
 * lists the account's rows newest first.
 */
package app.notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.notify.bean.NoticePraiseOperInfo;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.MainDbHolder;

import java.util.List;

@NBSInstrumented
public class NoticePraiseStore extends MainDbHolder {

    /**
     * One store per process, created lazily by the synchronized getInstance using the application
     * context.
     */
    public static NoticePraiseStore instance;

    public synchronized static NoticePraiseStore getInstance(Context context) {
        if (instance == null) {
            instance = new NoticePraiseStore(context.getApplicationContext());
        }
        return instance;
    }

    public NoticePraiseStore(Context context) {
        super(context);
    }

    /**
     * Stamps the caller's object with the current time when insert_time is not positive. The puid
     * is taken from the signed-in account, not from the object.
     */
    private ContentValues toContentValues(NoticePraiseOperInfo noticePraiseOperInfo) {
        ContentValues cv = new ContentValues();
        if (noticePraiseOperInfo.getInsert_time() <= 0) {
            noticePraiseOperInfo.setInsert_time(System.currentTimeMillis());
        }
        cv.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        cv.put("insert_time", noticePraiseOperInfo.getInsert_time());
        cv.put("type", noticePraiseOperInfo.getType());
        cv.put("noticeId", noticePraiseOperInfo.getNoticeId());
        cv.put("replyId", noticePraiseOperInfo.getReplyId());
        cv.put("isPraise", noticePraiseOperInfo.getIsPraise());
        return cv;
    }

    public List<NoticePraiseOperInfo> getAllPraises() {
        SQLiteDatabase db = dbManager.getReadableDb();
        String sq = "puid =?";
        String[] selection_args = new String[]{AccountManager.getInstance().getCurrentAccount().getPuid()};
        String order = "insert_time desc";
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "notice_praise_oper_info", null, sq, selection_args, null, null, order);
        return query(cursor, mapper);
    }

    public boolean deletePraise(NoticePraiseOperInfo noticePraiseOperInfo) {
        return deletePraiseByIds(noticePraiseOperInfo.getType(), noticePraiseOperInfo.getNoticeId(), noticePraiseOperInfo.getReplyId());
    }

    /**
     * Type 0 matches on noticeId and ignores replyId; any other type matches on replyId and
     * ignores noticeId. For example, type 0 with noticeId 42 and replyId 7 removes every type-0
     * row with noticeId 42. Returns true when any row was removed.
     */
    public boolean deletePraiseByIds(int type, int noticeId, int replyId) {
        SQLiteDatabase db = dbManager.getWritableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        int rows;
        if (type == 0) {
            String where = "puid=? and type =? and noticeId =?";
            String[] whereValues = {puid, type + "", noticeId + ""};
            rows = NBSSQLiteInstrumentation.delete(db, "notice_praise_oper_info", where, whereValues);
        } else {
            String where = "puid=? and type =? and replyId =?";
            String[] whereValues = {puid, type + "", replyId + ""};
            rows = NBSSQLiteInstrumentation.delete(db, "notice_praise_oper_info", where, whereValues);
        }

        return rows > 0;
    }

    /**
     * Uses the same key choice as deletePraiseByIds, so a type-0 praise is found by noticeId and
     * any other type by replyId.
     */
    public NoticePraiseOperInfo getPraise(int type, int noticeId, int replyId) {
        SQLiteDatabase db = dbManager.getReadableDb();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Cursor cursor;
        if (type == 0) {
            String where = "puid =? and type =? and noticeId =?";
            String[] whereValues = {puid, type + "", noticeId + ""};
            cursor = NBSSQLiteInstrumentation.query(db, "notice_praise_oper_info", null, where, whereValues, null, null, null);
        } else {
            String where = "puid =? and type =? and replyId =?";
            String[] whereValues = {puid, type + "", replyId + ""};
            cursor = NBSSQLiteInstrumentation.query(db, "notice_praise_oper_info", null, where, whereValues, null, null, null);
        }
        return get(cursor, mapper);
    }

    /**
     * No existence check is made, so inserting the same praise twice creates two rows.
     * deletePraiseByIds would remove both together.
     */
    public boolean insertPraise(NoticePraiseOperInfo noticePraiseOperInfo) {
        SQLiteDatabase db = dbManager.getWritableDb();
        ContentValues cv = toContentValues(noticePraiseOperInfo);
        return NBSSQLiteInstrumentation.insert(db, "notice_praise_oper_info", null, cv) > 0;
    }


    /**
     * Rebuilds a NoticePraiseOperInfo from its columns. puid is not read back; it is used only to
     * filter. isPraise is read as a string.
     */
    public static final RowMapper<NoticePraiseOperInfo> mapper = new AbstractRowMapper<NoticePraiseOperInfo>() {
        @Override
        public NoticePraiseOperInfo mapRow(Cursor cursor) throws SQLiteException {
            NoticePraiseOperInfo noticePraiseOperInfo = new NoticePraiseOperInfo();
            // insert_time is written as a millisecond long and read back as a long.
            noticePraiseOperInfo.setInsert_time(getLong(cursor, "insert_time"));
            noticePraiseOperInfo.setType(getInt(cursor, "type"));
            noticePraiseOperInfo.setNoticeId(getInt(cursor, "noticeId"));
            noticePraiseOperInfo.setReplyId(getInt(cursor, "replyId"));
            noticePraiseOperInfo.setIsPraise(getString(cursor, "isPraise"));
            return noticePraiseOperInfo;
        }
    };

}
