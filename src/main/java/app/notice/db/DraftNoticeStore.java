/*
 * Keeps notice drafts in the draft_noticeinfo table, with every query except updateDraft filtered
 * by the current account's puid taken from AccountManager. Writes flatten a NoticeInfo through
 * toContentValues, and reads rebuild it through the shared mapper using the inherited query, get
 * and exist helpers. saveOrUpdateDraft is the main entry point: it makes sure the draft has a
 * uu_id, then chooses update or insert depending on whether a row with that uu_id exists. Deletion
 * happens two ways: delete only flags a row as deleted, while deleteDraftByUuid and
 * deleteDraftsByType remove rows outright.
 */
package app.notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.MainDbHolder;
import app.util2.StringUtils3;

import java.util.List;
import java.util.UUID;

@NBSInstrumented
public class DraftNoticeStore extends MainDbHolder {
    /**
     * One store per process, created lazily by getInstance.
     */
    public static DraftNoticeStore instance;

    public DraftNoticeStore(Context context) {
        super(context);
    }

    /**
     * Synchronized so two threads calling at once cannot build two stores. The application context
     * is kept instead of the caller's, so an activity passed in is not retained.
     */
    public synchronized static DraftNoticeStore getInstance(Context context) {
        if (instance == null) {
            instance = new DraftNoticeStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Counts every row for the current puid, whatever its draft_type, is_normal_save or is_delete.
     * A row soft-deleted by delete is still counted.
     */
    public int getDraftCount() {
        SQLiteDatabase db = dbManager.getReadableDb();
        String sql = "select count(1) from draft_noticeinfo where createrPuid =?";

        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, new String[]{AccountManager.getInstance().getCurrentAccount().getPuid()});
        int count = 0;
        // A null cursor or an empty result leaves count at 0, so the method returns 0 rather than
        // failing.
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Lists type-0 drafts that were not saved on purpose (is_normal_save 0) and are not yet
     * synced, newest insertTime first.
     */
    public List<NoticeInfo> getDrafts() {
        SQLiteDatabase db = dbManager.getReadableDb();
        // Testing "is_sync is null" as well treats rows written without the column as unsynced,
        // because "= 0" alone does not match NULL in SQL.
        String sq = "createrPuid =? and draft_type =? and is_normal_save =? and (is_sync =? or is_sync is null)";
        String[] selectionArgs = new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(),
                "0",
                "0",   // 非主动保存
                "0"    // 未同步
        };

        Cursor cursor = NBSSQLiteInstrumentation.query(db, "draft_noticeinfo", null, sq, selectionArgs, null, null, "insertTime desc");
        return query(cursor, mapper);
    }

    /**
     * Lists type-0 drafts the user saved on purpose (is_normal_save 1) that are not flagged
     * deleted, newest first. A NULL is_delete counts as not deleted.
     */
    public List<NoticeInfo> getNormalSavedDrafts() {
        SQLiteDatabase db = dbManager.getReadableDb();
        String sq = "createrPuid =? and draft_type =? and is_normal_save =? and (is_delete =? or is_delete is null)";
        String[] selectionArgs = new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(),
                "0",
                "1",  // 保存成草稿
                "0"   // 未删除
        };
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "draft_noticeinfo", null, sq, selectionArgs, null, null, "insertTime desc");
        return query(cursor, mapper);
    }

    /**
     * Soft delete: the row stays in the table but no longer appears in getNormalSavedDrafts or in
     * any query that filters on is_delete. Returns false for a null id, or when the current
     * account has no draft with that id.
     */
    public boolean delete(String uu_id) {
        if (uu_id == null) {
            return false;
        }

        // Loading the full row first is needed because updateDraft rewrites every column. Updating
        // from a bare object would blank the other fields.
        NoticeInfo NoticeInfo = getDraftByUuid(uu_id);
        if (NoticeInfo == null) {
            return false;
        }

        // Clearing is_normal_save together with the delete flag takes the draft off the
        // saved-drafts list.
        NoticeInfo.setDelete(1);
        NoticeInfo.setIsNormalSave(0);
        return updateDraft(NoticeInfo);
    }

    /**
     * True when the current account already has a row with this uu_id. saveOrUpdateDraft uses this
     * to choose between update and insert.
     */
    public boolean exist(String uu_id) {
        SQLiteDatabase db = dbManager.getReadableDb();
        String sq = "createrPuid =? and uu_id =?";
        String[] selectionArgs = new String[]{
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                uu_id};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "draft_noticeinfo", null, sq, selectionArgs, null, null, null);
        return exist(cursor);
    }

    /**
     * Plain insert with no existence check, so calling it twice with the same uu_id adds two rows.
     * SQLite insert returns the new rowid, or -1 on failure, so any positive result means the row
     * was written.
     */
    public boolean saveDraft(NoticeInfo noticeInfo) {
        SQLiteDatabase db = dbManager.getWritableDb();
        // Stamps a missing or non-positive insertTime with the current time on the caller's
        // object. That timestamp drives the "insertTime desc" ordering in the list queries.
        if (noticeInfo.getInsertTime() <= 0) {
            noticeInfo.setInsertTime(System.currentTimeMillis());
        }
        ContentValues cv = toContentValues(noticeInfo);
        return NBSSQLiteInstrumentation.insert(db, "draft_noticeinfo", null, cv) > 0;

    }

    /**
     * Maps each NoticeInfo field to a fixed column name. The mapper below reads the same names, so
     * a new field must be added in both places.
     */
    private ContentValues toContentValues(NoticeInfo noticeInfo) {
        ContentValues cv = new ContentValues();
        // A missing uu_id gets a random UUID, but only in the returned values; the NoticeInfo
        // itself is not changed. saveOrUpdateDraft sets the uu_id on the object first so that the
        // caller can see it.
        if (StringUtils3.isEmpty(noticeInfo.getUu_id())) {
            cv.put("uu_id", UUID.randomUUID().toString());
        } else {
            cv.put("uu_id", noticeInfo.getUu_id());
        }
        // id is written as text, for example 15 becomes "15", matching getDraftById, which binds
        // the id as a string.
        cv.put("id", String.valueOf(noticeInfo.getId()));
        cv.put("logo", noticeInfo.getLogo());
        cv.put("title", noticeInfo.getTitle());
        cv.put("content", noticeInfo.getContent());
        cv.put("imgs", noticeInfo.getImgStr());
        cv.put("createrPuid", noticeInfo.getCreaterPuid());
        cv.put("insertTime", noticeInfo.getInsertTime());
        cv.put("createrName", noticeInfo.getCreaterName());
        cv.put("toNames", noticeInfo.getToNameStr());
        cv.put("toclazzs", noticeInfo.getToclazzs());
        cv.put("attachment", noticeInfo.getAttachment());
        cv.put("sourceType", noticeInfo.getSourceType());
        cv.put("tag", noticeInfo.getTag());
        cv.put("shareUrl", noticeInfo.getShareUrl());
        cv.put("reply", noticeInfo.getReplyStr());
        cv.put("receiverArray", noticeInfo.getReceiverArrayStr());
        cv.put("tocc", noticeInfo.getToccStr());
        cv.put("sourceUrl", noticeInfo.getSourceUrl());
        cv.put("idCode", noticeInfo.getIdCode());
        cv.put("selPersonInfo", noticeInfo.getSelPersonInfo());
        cv.put("selPersonInfoCs", noticeInfo.getSelPersonInfoCs());
        cv.put("type_notice", noticeInfo.getType_notice());
        cv.put("letterMode", noticeInfo.getLetterMode());
        cv.put("allowComments", noticeInfo.getAllowComments());

        cv.put("draft_type", noticeInfo.getDraft_type());
        cv.put("is_normal_save", noticeInfo.getIsNormalSave());
        cv.put("editor_data_id", noticeInfo.getEditorId());
        cv.put("is_rtf", noticeInfo.getIsRtf());
        cv.put("rtf_content", noticeInfo.getRtf_content());
        cv.put("issuingId", noticeInfo.getIssuingId());
        cv.put("is_sync", noticeInfo.getIsSync());
        cv.put("is_delete", noticeInfo.getDelete());
        cv.put("remindInfo", noticeInfo.getRemindInfo());
        cv.put("course_name", noticeInfo.getCourse_name());

        return cv;
    }

    /**
     * Matches on uu_id alone, not on createrPuid, and overwrites every column with the object's
     * values, including createrPuid and the flags. Returns true when at least one row changed.
     */
    public boolean updateDraft(NoticeInfo notice) {
        SQLiteDatabase db = dbManager.getWritableDb();
        ContentValues cv = toContentValues(notice);
        String where = "uu_id =?";
        String[] whereValues = {notice.getUu_id()};
        int row = NBSSQLiteInstrumentation.update(db, "draft_noticeinfo", cv, where, whereValues);
        return row > 0;
    }

    /**
     * Lists non-deleted drafts of the given draft_type for the current account, newest first. The
     * type is bound as text, so type 2 is bound as "2".
     */
    public List<NoticeInfo> getDraftsByType(int type) {
        SQLiteDatabase db = dbManager.getReadableDb();
        String sq = "createrPuid =? and draft_type =? and (is_delete =? or is_delete is null)";
        String[] selectionArgs = new String[]{AccountManager.getInstance().getCurrentAccount().getPuid(),
                        "" + type, "0"
        };
        String order = "insertTime desc";
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "draft_noticeinfo", null, sq, selectionArgs, null, null, order);

        return query(cursor, mapper);

    }

    /**
     * 删除草稿
     */
    public boolean deleteDraftByUuid(String uuId) {
        // Physical delete, as opposed to the flag set by delete. Scoping it to the current puid
        // stops it from touching another account's draft that has the same uu_id.
        SQLiteDatabase db = dbManager.getWritableDb();
        String where = "createrPuid =? AND uu_id =?";
        String[] whereValues = {AccountManager.getInstance().getCurrentAccount().getPuid(), uuId};
        int row = NBSSQLiteInstrumentation.delete(db, "draft_noticeinfo", where, whereValues);
        return row > 0;
    }

    /**
     * Removes every row of this draft_type for the current account, including rows already flagged
     * deleted. No count is returned.
     */
    public void deleteDraftsByType(int type) {
        SQLiteDatabase db = dbManager.getWritableDb();
        String where = "createrPuid =? AND draft_type =?";
        String[] whereValues = {AccountManager.getInstance().getCurrentAccount().getPuid(), "" + type};
        NBSSQLiteInstrumentation.delete(db, "draft_noticeinfo", where, whereValues);

    }

    /**
     * Returns the draft with this uu_id for the current account, as mapped by get, or null when
     * delete finds none.
     */
    public NoticeInfo getDraftByUuid(String uuId) {
        SQLiteDatabase db = dbManager.getReadableDb();
        String sq = "createrPuid =? and uu_id =?";
        String[] selectionArgs = new String[]{
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                uuId};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "draft_noticeinfo", null, sq, selectionArgs, null, null, null);
        return get(cursor, mapper);
    }

    /**
     * Same lookup as getDraftByUuid, but by the text id column.
     */
    public NoticeInfo getDraftById(String id) {
        SQLiteDatabase db = dbManager.getWritableDb();
        String sq = "createrPuid =? and id =?";
        String[] selectionArgs = new String[]{
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                id};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "draft_noticeinfo", null, sq, selectionArgs, null, null, null);
        return get(cursor, mapper);
    }

    /**
     * Searches title or content with a substring LIKE, limited to non-deleted drafts of one type,
     * with no defined order. For example, key "exam" becomes "%exam%". Any % or _ inside the key
     * also acts as a wildcard, and a null key becomes the text "%null%".
     */
    public List<NoticeInfo> searchDrafts(String key, int type) {
        SQLiteDatabase db = dbManager.getReadableDb();
        String sq = "(title like ? or content like ?) and createrPuid =? and draft_type =? and (is_delete =? or is_delete is null)";
        String key1 = "%" + key + "%";
        String[] selectionArgs = new String[]{key1, key1,
                AccountManager.getInstance().getCurrentAccount().getPuid(), "" + type,
                "0"     // 没删除
                };

        Cursor cursor = NBSSQLiteInstrumentation.query(db, "draft_noticeinfo", null, sq, selectionArgs, null, null, null);
        return query(cursor, mapper);
    }


    /**
     * 保存草稿或者更新草稿
     */
    public boolean saveOrUpdateDraft(NoticeInfo noticeInfo) {
        // A null draft is rejected before anything touches the database.
        if (noticeInfo == null) {
            return false;
        }
        // The uu_id is assigned on the object itself, so the existence check, the write, and the
        // caller's later lookups all use the same id.
        if (StringUtils3.isEmpty(noticeInfo.getUu_id())) {
            noticeInfo.setUu_id(UUID.randomUUID().toString());
        }
        if (exist(noticeInfo.getUu_id())) {
            return updateDraft(noticeInfo);
        } else {
            return saveDraft(noticeInfo);
        }
    }


    /**
     * Reads rows back into NoticeInfo; createrPuid is read as a string, as queries bind it as
     * the puid string.
     */
    public static final RowMapper<NoticeInfo> mapper = new AbstractRowMapper<NoticeInfo>() {
        // Builds a NoticeInfo column by column, mirroring toContentValues. The getString, getInt
        // and getLong helpers come from AbstractRowMapper.
        @Override
        public NoticeInfo mapRow(Cursor cursor) throws SQLiteException {
            NoticeInfo noticeInfo = new NoticeInfo();
            noticeInfo.setUu_id(getString(cursor, "uu_id"));
            noticeInfo.setId(getInt(cursor, "id"));
            noticeInfo.setLogo(getString(cursor, "logo"));
            noticeInfo.setTitle(getString(cursor, "title"));
            noticeInfo.setContent(getString(cursor, "content"));
            noticeInfo.setImgStr(getString(cursor, "imgs"));
            noticeInfo.setCreaterPuid(getString(cursor, "createrPuid"));
            noticeInfo.setInsertTime(getLong(cursor, "insertTime"));
            noticeInfo.setCreaterName(getString(cursor, "createrName"));
            noticeInfo.setToNameStr(getString(cursor, "toNames"));
            noticeInfo.setToclazzs(getString(cursor, "toclazzs"));
            noticeInfo.setAttachment(getString(cursor, "attachment"));
            noticeInfo.setSourceType(getInt(cursor, "sourceType"));
            noticeInfo.setTag(getString(cursor, "tag"));
            noticeInfo.setShareUrl(getString(cursor, "shareUrl"));
            noticeInfo.setReplyStr(getString(cursor, "reply"));
            noticeInfo.setReceiverArrayStr(getString(cursor, "receiverArray"));
            noticeInfo.setToccStr(getString(cursor, "tocc"));
            noticeInfo.setSourceUrl(getString(cursor, "sourceUrl"));
            noticeInfo.setIdCode(getString(cursor, "idCode"));
            noticeInfo.setSelPersonInfo(getString(cursor, "selPersonInfo"));
            noticeInfo.setSelPersonInfoCs(getString(cursor, "selPersonInfoCs"));
            noticeInfo.setType_notice(getString(cursor, "type_notice"));
            noticeInfo.setLetterMode(getString(cursor, "letterMode"));
            noticeInfo.setAllowComments(getInt(cursor, "allowComments"));

            noticeInfo.setDraft_type(getInt(cursor, "draft_type"));
            noticeInfo.setIsNormalSave(getInt(cursor, "is_normal_save"));
            noticeInfo.setEditorId(getString(cursor, "editor_data_id"));
            noticeInfo.setIsRtf(getInt(cursor, "is_rtf"));
            noticeInfo.setRtf_content(getString(cursor, "rtf_content"));
            noticeInfo.setIssuingId(getString(cursor, "issuingId"));
            noticeInfo.setIsSync(getInt(cursor, "is_sync"));
            noticeInfo.setDelete(getInt(cursor, "is_delete"));
            noticeInfo.setRemindInfo(getString(cursor, "remindInfo"));
            noticeInfo.setCourse_name(getString(cursor, "course_name"));

            return noticeInfo;
        }
    };
}
