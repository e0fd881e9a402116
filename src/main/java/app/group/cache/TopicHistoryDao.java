/*
 * Stores topic drafts as TopicHistory rows in the "newTopic" SQLite table, keyed by user id, then
 * a group id or a BBS id, then a uuid. Writes build their columns in toContentValues and reads map
 * rows back through TOPIC_MAPPER, so the two must name the same columns. Most lookups use the
 * group id when it is non-blank and fall back to the BBS id, matching nothing when both are blank.
 * save, saveAsync and saveAll first call exist2 and then choose an update or an insert. saveAsync
 * runs that choice on the shared executor until stop shuts it down.
 */
package app.group.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.study.account.AccountManager;

import app.attachment.AttachmentParser;
import app.cache.store.Logger2;
import app.database.AbstractRowMapper;
import app.database.DbRegistry;
import app.database.RowMapper;
import app.database2.MainDbHolder;
import app.util2.StringUtils3;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 帖子访问类
 */
public class TopicHistoryDao extends MainDbHolder {

    /**
     * A cached pool reuses idle threads and starts a new one when none is free, so many saveAsync
     * calls at once can run in parallel; after stop, execute rejects new tasks with
     * RejectedExecutionException.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Static and shared by every instance; it reads one TopicHistory from the cursor's current row
     * by column name, and each name here must match a key written by toContentValues or that field
     * comes back unset.
     */
    public static final RowMapper<TopicHistory> TOPIC_MAPPER = new AbstractRowMapper<TopicHistory>() {

        @Override
        public TopicHistory mapRow(Cursor cursor) throws SQLiteException {
            TopicHistory item = new TopicHistory();
            item.setUid(getString(cursor, "uid"));
            item.setContent(getString(cursor, "topicContent"));
            item.setGroupId(getString(cursor, "groupId"));
            item.setGroupBBSId(getString(cursor, "groupBBSId"));
            item.setTitle(getString(cursor, "topicTitle"));
            item.setSelectImg(getString(cursor, "selectImg"));
            item.setAttachments(getString(cursor, "attachments"));
            // The literal text "null" is treated as no attachment and stored as Java null, and
            // parsing runs only for a non-empty value other than "null"; for example an empty
            // string is kept as the raw value but leaves the parsed attachment unset.
            String tempAttachment_str = getString(cursor, "temp_attachment");
            if (!"null".equals(tempAttachment_str)) {
                item.setTempAttachment_str(tempAttachment_str);
            } else {
                item.setTempAttachment_str(null);
            }
            if (!TextUtils.isEmpty(tempAttachment_str) && !"null".equals(tempAttachment_str)) {
                item.setTempAttachment(AttachmentParser.parseAttachment(tempAttachment_str));
            }
            item.setIsNormalSave(getInt(cursor, "is_normal_save"));
            item.setIsRtf(getInt(cursor, "isrtf"));
            item.setRtfContent(getString(cursor, "rtf_content"));
            item.setUuid(getString(cursor, "uuid"));
            item.setmFordId(getString(cursor, "fordid"));
            item.setChapterId(getString(cursor, "chapterId"));
            item.setDescribes(getString(cursor, "describes"));
            item.setTags(getString(cursor, "tags"));
            // Both timestamps are epoch milliseconds from System.currentTimeMillis, written only
            // by insertWithTime (both) and updateTopic (updatetime).
            item.setCreateTime(getLong(cursor, "createtime"));
            item.setUpdateTime(getLong(cursor, "updatetime"));
            item.setNoteContent(getString(cursor, "noteContent"));
            item.setIsEdit(getInt(cursor, "isEdit"));
            item.setFolder_uuid(getString(cursor, "folder_uuid"));
            item.setLabel_list(getString(cursor, "topicLabel"));
            item.setTopicSync(getInt(cursor, "topicSync"));
            item.setTopicState(getInt(cursor, "topicState"));
            item.setContent_imgs(getString(cursor, "content_imgs"));
            return item;
        }
    };


    /**
     * The table is registered on the writable database inside the constructor, before any method
     * here reads or writes "newTopic".
     */
    public TopicHistoryDao(Context context) {
        super(context);
        // 注册数据表
        DbRegistry.register(dbManager.getWritableDatabase(), new TopicTable(), "newTopic");
    }

    /**
     * Passes the application context to the constructor rather than the caller's own context.
     */
    public static TopicHistoryDao create(Context context) {
        return new TopicHistoryDao(context.getApplicationContext());
    }

    /**
     * Covers every persisted field except createtime and updatetime; insertWithTime and
     * updateTopic add those themselves, while insert and updateTopicKeepTime write none of the
     * time columns.
     */
    private ContentValues toContentValues(TopicHistory topic) {
        ContentValues cv = new ContentValues();
        cv.put("uid", topic.getUid());
        cv.put("groupId", topic.getGroupId());
        cv.put("groupBBSId", topic.getGroupBBSId());
        cv.put("topicContent", topic.getContent());
        cv.put("topicTitle", topic.getTitle());
        cv.put("selectImg", topic.getSelectImg());
        cv.put("attachments", topic.getAttachments());
        cv.put("temp_attachment", topic.getTempAttachment_str());
        cv.put("uuid", topic.getUuid());
        cv.put("is_normal_save", topic.getIsNormalSave());
        cv.put("rtf_content", topic.getRtfContent());
        cv.put("isrtf", topic.getIsRtf());
        cv.put("fordid", topic.getmFordId());
        cv.put("chapterId", topic.getChapterId());
        cv.put("describes", topic.getDescribes());
        cv.put("tags", topic.getTags());
        cv.put("noteContent", topic.getNoteContent());
        cv.put("isEdit", topic.getIsEdit());
        cv.put("folder_uuid", topic.getFolder_uuid());
        cv.put("topicLabel", topic.getLabel_list());
        cv.put("topicSync", topic.getTopicSync());
        cv.put("topicState", topic.getTopicState());
        cv.put("content_imgs", topic.getContent_imgs());
        return cv;
    }

    /**
     * Makes the same exist-then-update-or-insert choice as save, packaged for saveAsync to run on
     * an executor thread.
     */
    private Runnable saveTask(final TopicHistory topic) {
        return new Runnable() {
            @Override
            public void run() {
                if (exist2(topic.getUid(), topic.getGroupId(), topic.getGroupBBSId(), topic.getUuid())) {
                    updateTopic(topic);
                } else {
                    insertWithTime(topic);
                }
            }
        };
    }

    /**
     * Returns only rows with is_normal_save = 1 for the user, newest updatetime first; the
     * arguments bind in the order uid, id, "1" to match the three placeholders. When groupId and
     * groupBBSId are both empty, no query runs and the result is null.
     */
    public List<TopicHistory> queryTopics(String uid, String groupId, String groupBBSId) {
        Cursor cursor = null;
        SQLiteDatabase db = dbManager.getReadableDatabase();
        if (!StringUtils3.isEmpty(groupId)) {
            String selection = groupNormalSelection();
            String[] selectionArgs = {uid, groupId, String.valueOf(1)};
            cursor = db.query("newTopic", null, selection, selectionArgs, null, null, "updatetime desc");
        } else if (!StringUtils3.isEmpty(groupBBSId)) {
            String selection = bbsNormalSelection();
            String[] selectionArgs = {uid, groupBBSId, String.valueOf(1)};
            cursor = db.query("newTopic", null, selection, selectionArgs, null, null, "updatetime desc");
        }
        if (cursor == null) {
            return null;
        }
        return query(cursor, TOPIC_MAPPER);
    }

    /**
     * No timestamps are written here; SQLiteDatabase.insert returns -1 on failure, so a positive
     * row id is reported as success.
     */
    public boolean insert(TopicHistory topic) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        long result = db.insert("newTopic", null, toContentValues(topic));
        return result > 0;
    }

    /**
     * Holds the lock on this across the existence check and the write, so another save or saveAll
     * cannot slip in between and insert the same uuid twice.
     */
    public boolean save(TopicHistory topic) {
        synchronized (this) {
            if (exist2(topic.getUid(), topic.getGroupId(), topic.getGroupBBSId(), topic.getUuid())) {
                return updateTopic(topic);
            } else {
                return insertWithTime(topic);
            }
        }
    }

    /**
     * Matches uid + groupId + uuid, or uid + groupBBSId + uuid when groupId is blank, overwrites
     * every mapped column and sets updatetime to now while leaving createtime as stored. It
     * returns false when both ids are blank or no row matched.
     */
    public boolean updateTopic(TopicHistory topic) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues cv = toContentValues(topic);
        cv.put("updatetime", System.currentTimeMillis());
        int result = 0;
        if (!StringUtils3.isBlank(topic.getGroupId())) {
            String whereClause = groupUuidSelection();
            String[] args = {topic.getUid(), topic.getGroupId(), topic.getUuid()};
            result = db.update("newTopic", cv, whereClause, args);
        } else if (!StringUtils3.isBlank(topic.getGroupBBSId())) {
            String whereClause = bbsUuidSelection();
            String[] args = {topic.getUid(), topic.getGroupBBSId(), topic.getUuid()};
            result = db.update("newTopic", cv, whereClause, args);
        }
        return result > 0;
    }

    /**
     * Same match as updateTopic but leaves updatetime untouched, so the rows keep their place in
     * the "updatetime desc" listings; saveAll uses it for existing rows.
     */
    public boolean updateTopicKeepTime(TopicHistory topic) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues cv = toContentValues(topic);
        int result = 0;
        if (!StringUtils3.isBlank(topic.getGroupId())) {
            String whereClause = groupUuidSelection();
            String[] args = {topic.getUid(), topic.getGroupId(), topic.getUuid()};
            result = db.update("newTopic", cv, whereClause, args);
        } else if (!StringUtils3.isBlank(topic.getGroupBBSId())) {
            String whereClause = bbsUuidSelection();
            String[] args = {topic.getUid(), topic.getGroupBBSId(), topic.getUuid()};
            result = db.update("newTopic", cv, whereClause, args);
        }
        return result > 0;
    }

    /**
     * Produces "uid = ?  AND groupBBSId = ? AND is_normal_save = ?", three placeholders in that
     * order.
     */
    private String bbsNormalSelection() {
        return bbsSelection() + " AND is_normal_save = ?";
    }

    /**
     * Returns every row of the user across all groups and BBS ids; with no orderBy the row order
     * is whatever SQLite returns.
     */
    public List<TopicHistory> queryByUid(String uid) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String selection = uidSelection();
        String[] selectionArgs = {uid};
        return query(db.query("newTopic", null, selection, selectionArgs, null, null, null), TOPIC_MAPPER);
    }

    /**
     * Removes at most the rows with one uuid; the group id wins when both ids are given, and with
     * both blank nothing is deleted and false is returned.
     */
    public boolean deleteTopic(String uid, String groupId, String groupBBSId, String uuid) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        int result = 0;
        if (!StringUtils3.isBlank(groupId)) {
            String whereClause = groupUuidSelection();
            String[] whereArgs = {uid, groupId, uuid};
            result = db.delete("newTopic", whereClause, whereArgs);
        } else if (!StringUtils3.isBlank(groupBBSId)) {
            String whereClause = bbsUuidSelection();
            String[] whereArgs = {uid, groupBBSId, uuid};
            result = db.delete("newTopic", whereClause, whereArgs);
        }
        return result > 0;
    }

    /**
     * Unlike queryTopics there is no is_normal_save filter, so rows of every save kind come back,
     * newest first. It runs under the same lock as save, and returns null when both ids are empty.
     */
    public List<TopicHistory> queryAllById(String uid, String groupId, String groupBBSId) {
        synchronized (this) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = dbManager.getReadableDatabase();
                if (!StringUtils3.isEmpty(groupId)) {
                    String selection = groupSelection();
                    String[] selectionArgs = {uid, groupId};
                    cursor = db.query("newTopic", null, selection, selectionArgs, null, null, "updatetime desc");
                } else if (!StringUtils3.isEmpty(groupBBSId)) {
                    String selection = bbsSelection();
                    String[] selectionArgs = {uid, groupBBSId};
                    cursor = db.query("newTopic", null, selection, selectionArgs, null, null, "updatetime desc");
                }
                if (cursor == null) {
                    return null;
                }
            } catch (Exception e) {
                Logger2.getLogger().error("getAllById", e.getMessage());
                cursor = null;
            }
            return query(cursor, TOPIC_MAPPER);
        }
    }

    /**
     * Deletes only rows whose topicState is 1; the branch is picked by groupBBSId first, then by
     * uuid, and with both blank nothing is deleted and false is returned.
     */
    public boolean deleteDraft(String uid, String groupId, String groupBBSId, String uuid) {
        synchronized (this) {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            int result = 0;
            if (!StringUtils3.isBlank(groupBBSId)) {
                String whereClause = groupSelection() + " AND topicState = 1";
                String[] whereArgs = {groupId, groupBBSId};
                result = db.delete("newTopic", whereClause, whereArgs);
            } else if (!StringUtils3.isBlank(uuid)) {
                String whereClause = bbsSelection() + " AND topicState = 1";
                String[] whereArgs = {groupId, uuid};
                result = db.delete("newTopic", whereClause, whereArgs);
            }
            return result > 0;
        }
    }

    /**
     * Two placeholders: uid, then groupBBSId.
     */
    private String bbsSelection() {
        return uidSelection() + " AND groupBBSId = ?";
    }

    /**
     * Returns the single row for the uuid under the group or BBS id via get; with both ids blank
     * it returns null without touching the database.
     */
    public TopicHistory getTopic(String uid, String groupId, String groupBBSId, String uuid) {
        Cursor cursor = null;
        SQLiteDatabase db = dbManager.getReadableDatabase();
        if (!StringUtils3.isBlank(groupId)) {
            String selection = groupUuidSelection();
            String[] selectionArgs = {uid, groupId, uuid};
            cursor = db.query("newTopic", null, selection, selectionArgs, null, null, null);
        } else if (!StringUtils3.isBlank(groupBBSId)) {
            String selection = bbsUuidSelection();
            String[] selectionArgs = {uid, groupBBSId, uuid};
            cursor = db.query("newTopic", null, selection, selectionArgs, null, null, null);
        } else {
            return null;
        }
        TopicHistory topic = get(cursor, TOPIC_MAPPER);
        return topic;
    }

    /**
     * Two placeholders: uid, then groupId.
     */
    private String groupSelection() {
        return uidSelection() + " AND groupId = ?";
    }

    /**
     * Clears every row of the user under one group, or under one BBS id when the group id is
     * blank, regardless of uuid, save kind or topicState.
     */
    public boolean deleteAllByIds(String uid, String groupId, String groupBBSId) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        int result = 0;
        if (!StringUtils3.isBlank(groupId)) {
            String whereClause = groupSelection();
            String[] whereArgs = {uid, groupId};
            result = db.delete("newTopic", whereClause, whereArgs);
        } else if (!StringUtils3.isBlank(groupBBSId)) {
            String whereClause = bbsSelection();
            String[] whereArgs = {uid, groupBBSId};
            result = db.delete("newTopic", whereClause, whereArgs);
        }
        return result > 0;
    }

    /**
     * One clock reading feeds both columns, so a freshly inserted row always has createtime equal
     * to updatetime.
     */
    public boolean insertWithTime(TopicHistory topic) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues cv = toContentValues(topic);
        long time = System.currentTimeMillis();
        cv.put("createtime", time);
        cv.put("updatetime", time);
        return db.insert("newTopic", null, cv) > 0;
    }

    /**
     * Three placeholders: uid, groupId, uuid, the key shared by exist2, getTopic, updateTopic and
     * deleteTopic.
     */
    private String groupUuidSelection() {
        return uidSelection() + " AND groupId = ? AND uuid = ?";
    }

    private String bbsUuidSelection() {
        return uidSelection() + " AND groupBBSId = ? AND uuid = ?";
    }

    /**
     * Every selection builder starts from this string, so uid is always the first bound argument;
     * the trailing space keeps the appended " AND ..." clauses separated.
     */
    private String uidSelection() {
        return "uid = ? ";
    }

    /**
     * The uid comes from the current account, not from a parameter, and the branch is chosen by
     * which argument is non-empty, bbsid first; with both empty it returns 0 without a query.
     */
    public int countTopics(String bbsid, String groupId) {
        if (StringUtils3.isEmpty(bbsid) && StringUtils3.isEmpty(groupId)) {
            return 0;
        }

        Cursor cursor = null;
        SQLiteDatabase db = dbManager.getReadableDatabase();
        if (!StringUtils3.isEmpty(bbsid)) {
            String current_uid = AccountManager.getInstance().getCurrentAccount().getUid();
            String[] selectionArgs = {current_uid, bbsid};
            cursor = db.rawQuery("select count(1) from newTopic where uid =? and groupId =?", selectionArgs);

        } else if (!StringUtils3.isEmpty(groupId)) {
            String current_uid = AccountManager.getInstance().getCurrentAccount().getUid();
            String[] selectionArgs = {current_uid, groupId};
            cursor = db.rawQuery("select count(1) from newTopic where uid =? and groupBBSId =?", selectionArgs);
        }
        int count = 0;
        // count(1) yields exactly one row, so moveToNext normally succeeds; the cursor is closed
        // here because it never leaves this method.
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * shutdown lets tasks already queued by saveAsync finish but accepts no new ones.
     */
    public void stop() {
        executor.shutdown();
    }

    /**
     * Uses the same key choice as updateTopic and deleteTopic, so a true result means the row an
     * update would touch exists; with both ids blank it returns false, which sends save down the
     * insert path.
     */
    public boolean exist2(String uid, String groupId, String groupBBSId, String uuid) {
        Cursor cursor = null;
        SQLiteDatabase db = dbManager.getReadableDatabase();
        if (!StringUtils3.isBlank(groupId)) {
            String selection = groupUuidSelection();
            String[] selectionArgs = {uid, groupId, uuid};
            cursor = db.query("newTopic", null, selection, selectionArgs, null, null, null);
        } else if (!StringUtils3.isBlank(groupBBSId)) {
            String selection = bbsUuidSelection();
            String[] selectionArgs = {uid, groupBBSId, uuid};
            cursor = db.query("newTopic", null, selection, selectionArgs, null, null, null);
        } else {
            return false;
        }
        return exist(cursor);
    }

    private String groupNormalSelection() {
        return groupSelection() + " AND is_normal_save = ?";
    }

    /**
     * The whole batch runs in one transaction: the loop stops at the first failed write and
     * setTransactionSuccessful is skipped, so endTransaction rolls back every earlier write. An
     * empty list commits nothing and returns true. New rows go through insert, so they get no
     * timestamps here.
     */
    public synchronized boolean saveAll(List<TopicHistory> topicList) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        db.beginTransaction();
        boolean result = true;
        for (TopicHistory topic : topicList) {
            if (exist2(topic.getUid(), topic.getGroupId(), topic.getGroupBBSId(), topic.getUuid())) {
                result = updateTopicKeepTime(topic);
            } else {
                result = insert(topic);
            }
            if (!result) {
                break;
            }
        }
        if (result) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return result;
    }

    /**
     * Returns at once; the boolean result of the save is discarded, so callers cannot tell whether
     * it succeeded.
     */
    public void saveAsync(TopicHistory topic) {
        executor.execute(saveTask(topic));
    }
}
