/*
 * Stores note drafts in the note_draft table, reads them back as Note objects, and keeps a
 * note_his history table that history-recording saves append to. A save first checks the cid with
 * exist, which also prunes duplicate rows. It then updates the existing row or inserts a new one,
 * saving the note's editor data through EditorDataDraftDao before writing the draft row. Row
 * values come from toFullContentValues or toSyncValues, and rows map back through noteMapper or
 * the richer noteMapperFull. The save, update and delete paths lock this instance, and the list,
 * count, search and find queries filter by the current account's uid.
 */
package app.note.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.attachment.AttachmentParser;
import app.attachment.AttachmentTitleHelper;
import app.cache.store.Logger2;
import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.NoteDbHolder;
import app.editor.db.EditorDataDraftDao;
import app.note.launch.AttachmentCodec;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Database class for notes.
 */
@NBSInstrumented
public class NoteDraftDao extends NoteDbHolder {

    /**
     * Context given to the constructor; getInstance passes the application context. It is used
     * only to reach EditorDataDraftDao for the note's editor data.
     */
    public Context context;

    /**
     * The constructor is public, so callers can create instances beside the getInstance singleton.
     * Each instance locks its own monitor, so two instances do not exclude each other.
     */
    public NoteDraftDao(Context context) {
        super(context);
        this.context = context;
    }

    private String getTableName() {
        return "note_draft";
    }

    /**
     * Matches one draft by its local id, with no account filter. findByCid and findActiveByCid
     * append further conditions straight onto this string.
     */
    private String cidWhereClause() {
        return "local_id = ?";
    }

    private String userWhereClause() {
        return "user_id = ?";
    }

    /**
     * 与数据库中已有的笔记不同时才更新
     */
    public boolean updateIfChanged(Note note, boolean isNewCreated) {
        // Returns false when the current account has no draft with this cid. Returns true without
        // writing when Note.equals reports the stored and given notes equal. Otherwise returns the
        // combined result of the editor-data save and the row update.
        synchronized (this) {
            // findByCid filters by the current account, so a draft held under another account
            // counts as missing here.
            Note oldNote = findByCid(note.getCid());
            if (oldNote == null) {
                return false;
            }
            boolean result = true;
            if (!note.equals(oldNote)) {
                SQLiteDatabase db = dbManager.getWritableDatabase();
                // Action starts at 1, and only the edit-status-0 branch below can change it.
                note.setAction(1);

                // 编辑状态为 0 时，根据是否为保存设置编辑状态和动作
                if (note.getEditStatus() == 0) {
                    // Example: a note with status 0 leaves as status 1 and action 1 when newly
                    // created, and as status 4 and action 0 otherwise. Any other status is kept as
                    // given.
                    if(isNewCreated) {
                        note.setEditStatus(1);
                        note.setAction(1);
                    } else {
                        note.setEditStatus(4);
                        note.setAction(0);
                    }
                }

                // A non-new note that already has a positive update time keeps that time, so its
                // place in the newest-first lists does not move.
                if(isNewCreated || note.getUpdateTime() <= 0) {
                    note.setUpdateTime(System.currentTimeMillis());
                }
                // Because updateContent follows isNewCreated, content, title and attachment are
                // written only for a new creation; otherwise those columns keep their stored
                // values.
                ContentValues values = toFullContentValues(note, false, isNewCreated);
                // Editor data is saved before the row. If that save returns false, the draft row
                // is left untouched and false is returned.
                if (note.getEditorData() != null && isNewCreated) {
                    EditorDataDraftDao dao = EditorDataDraftDao.getInstance(context);
                    result = dao.save(note.getEditorData());
                }
                if (result) {
                    String where = cidWhereClause();
                    String[] args = {note.getCid()};
                    // Any non-null database takes the instrumented branch. Success means at least
                    // one row with this cid changed, in any account, since the where clause has no
                    // user filter.
                    result = (!(db instanceof SQLiteDatabase) ? db.update("note_draft", values, where, args)
                            : NBSSQLiteInstrumentation.update(db, "note_draft", values, where, args)) > 0;
                }
            }
            return result;
        }
    }

    /**
     * Builds the values for a full draft row. user_id comes from the signed-in account, not from
     * the note. When updateContent is false, content, title and attachment are left out, so an
     * update keeps those columns as stored. The method also mutates the note, filling in its
     * attachTitles when they are empty.
     */
    private ContentValues toFullContentValues(Note note, boolean withVersion,
                                              boolean updateContent) {
        ContentValues values = new ContentValues();

        values.put("notebook_local_id", note.getNotebookCid());
        if (updateContent) {
            values.put("content", note.getContent());
            values.put("title", note.getTitle());
            String attachments = note.getAttachments();
            // The attachment text is stored encoded by AttachmentCodec. If encoding throws, the
            // raw text is stored instead, and empty or null text is stored unchanged.
            if (!TextUtils.isEmpty(attachments)) {
                try {
                    attachments = AttachmentCodec.encode(attachments);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            values.put("attachment", attachments);
        }

        // add attachTitles to support searching
        ArrayList<Attachment> attachments = note.getAttachment();
        // Titles are derived only from a non-empty parsed attachment list and only when the note
        // has none yet; an existing value is never recomputed. Example: attachments titled "a.pdf"
        // and "" give ["a.pdf"]. If no attachment has a title, attachTitles stays empty.
        if (attachments != null && !attachments.isEmpty() && TextUtils.isEmpty(note.getAttachTitles())) {
            JSONArray attachTitlesJsonArray = new JSONArray();
            for (Attachment att : attachments) {
                String title = AttachmentTitleHelper.getTitle(att);
                if (!TextUtils.isEmpty(title)) {
                    attachTitlesJsonArray.put(title);
                }
            }
            if (attachTitlesJsonArray.length() > 0) {
                // The JSON is written back onto the note, so the caller's object carries the
                // titles and the put below stores them.
                note.setAttachTitles(NBSJSONArrayInstrumentation.toString(attachTitlesJsonArray));
            }
        }

        values.put("local_id", note.getCid());
        values.put("edit_status", note.getEditStatus());
        values.put("stick", note.getTop());
        values.put("type", note.getType());
        values.put("user_id", AccountManager.getInstance().getCurrentAccount()
                                                           .getUid());
        values.put("create_time", note.getCreateTime());
        values.put("update_time", note.getUpdateTime());
        // sort is stored as text, and both row mappers parse it back with Double.parseDouble.
        values.put("sort", String.valueOf(note.getSort()));
        values.put("temp_attachment", note.getTempAttachment_str());
        values.put("relation_id", note.getRelationId());
        values.put("tag", note.getTag());
        values.put("is_rtf", note.getIsRtf());
        values.put("action", note.getAction());
        values.put("editor_data_id", note.getEditorId());
        // Every caller in this class passes false, and recordHistory adds version_code itself, so
        // draft rows written here never set that column.
        if (withVersion) {
            values.put("version_code", note.getVersion());
        }
        values.put("is_normal_save",note.getIsNormalSave());
        values.put("resourcesType",note.getResourcesType());
        values.put("resourcesId",note.getResourcesId());
        values.put("extension",note.getExtension());
        values.put("transInfo",note.getTransInfo());
        values.put("note_delete",note.getDelete());
        values.put("note_uuid",note.getNote_uuid());
        values.put("is_sync",note.getIsSync());
        values.put("attachTitles", note.getAttachTitles());
        values.put("category",note.getCategory());
        return values;
    }

    /**
     * Checks existence by cid alone on a database the caller supplies, without the duplicate
     * pruning done by exist(String). The cursor goes to the inherited exist(Cursor). An empty or
     * null cid gives false without a query.
     */
    public boolean existsInDatabase(String cid,SQLiteDatabase db) {
        if (TextUtils.isEmpty(cid)) {
            return false;
        }
        String table = getTableName();
        String where = cidWhereClause();
        String[] args = {cid};

        return exist(!(db instanceof SQLiteDatabase) ? db.query(table, null, where, args, null, null, null)
                : NBSSQLiteInstrumentation.query(db, table, null, where, args, null, null, null));
    }

    /**
     * 存在则更新（有变化时），否则作为草稿插入
     */
    public boolean upsertNote(Note note) {
        synchronized (this) {
            // Nested synchronized calls re-enter the same monitor. An existing row goes through
            // updateIfChanged as a new creation. A missing one goes to insertDraft, which forces
            // status 3 unless the status is already 5.
            if (exist(note.getCid())) {
                return updateIfChanged(note, true);
            } else {
                return insertDraft(note);
            }
        }
    }

    /**
     * 标记删除
     * @param note
     * @return
     */
    public boolean markDeleted(Note note) {
        // A null note gives false. This is a soft delete: the row stays, and queries that filter
        // on note_delete != 1 skip it.
        if (note == null) {
            return false;
        }
        //修改标记
        note.setDelete(1);
        note.setEditStatus(5);
        boolean success = saveNote(note);
        return success;
    }

    /**
     * @param note   要保存的笔记
     * @return
     */
    public boolean saveNote(Note note) {
        if (note == null) {
            return false;
        }
        // A missing uuid is generated once and stored on the note, so later saves of the same
        // object reuse it.
        if (TextUtils.isEmpty(note.getNote_uuid())) {
            note.setNote_uuid(UUID.randomUUID().toString());
        }
        return saveNoteWithThread(note, null);
    }

    public boolean saveNoteWithThread(Note note, String threadInfo) {
        synchronized (this) {
            // exist matches the cid in any account and prunes duplicates. The update path then
            // looks the note up for the current account only, so a cid held by another account
            // yields false.
            if (exist(note.getCid())) {
                // Passing true writes the content columns and stamps the update time with now.
                return updateNoteWithHistory(note, true, threadInfo);
            } else {
                // The insert path also appends a history entry, before the draft row is inserted.
                return insertWithHistory(note, threadInfo);
            }
        }
    }

    /**
     * 更新同步状态
     *
     * @param isSync 同步状态
     * @param cid    笔记的 local_id
     * @return
     */
    public boolean updateSyncState(int isSync,String cid) {
        // Sets only is_sync for this cid, in any account. Returns true when at least one row
        // changed, so an unknown cid gives false.
        synchronized (this) {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            ContentValues values = buildSyncFlagValues(isSync);
            String where = cidWhereClause();
            String[] args = {cid};
            return (!(db instanceof SQLiteDatabase) ? db.update("note_draft", values, where, args)
                    : NBSSQLiteInstrumentation.update(db, "note_draft", values, where, args)) > 0;
        }

    }

    /**
     * Sets only the normal-save flag of the draft with this cid (1 when it was left by a normal
     * save and is offered again, 0 once it was offered).
     */
    public boolean updateNormalSave(int isNormalSave, String cid) {
        // Not scoped to an account; returns true when at least one row changed.
        synchronized (this) {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("is_normal_save", isNormalSave);
            String where = cidWhereClause();
            String[] args = {cid};
            return (!(db instanceof SQLiteDatabase) ? db.update("note_draft", values, where, args)
                    : NBSSQLiteInstrumentation.update(db, "note_draft", values, where, args)) > 0;
        }
    }

    /**
     * Writes only attachTitles, as the note currently holds them, for its cid. A null value sets
     * the column to NULL.
     */
    public boolean updateAttachTitles(Note note){
        synchronized (this){
            SQLiteDatabase db = dbManager.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("attachTitles", note.getAttachTitles());
            String where = cidWhereClause();
            String[] args = {note.getCid()};
           return  (!(db instanceof SQLiteDatabase) ? db.update("note_draft", values, where, args)
                   : NBSSQLiteInstrumentation.update(db, "note_draft", values, where, args)) > 0;
        }
    }

    /**
     * @param note
     * @param isNormalSaved 是否是正常保存
     * @return
     */
    public boolean updateNote(Note note, boolean isNormalSaved) {
        // Delegates with no thread info. When isNormalSaved is false, the content columns keep
        // their stored values and a positive update time is kept.
        return updateNoteWithHistory(note, isNormalSaved, null);
    }

    public boolean updateNoteWithHistory(Note note, boolean isNormalSaved, String threadInfo) {
        synchronized (this) {
            // The same account-scoped lookup as findByCid. A missing note gives false, and no
            // history entry is written.
            Note oldNote = findByCid(note.getCid());
            if (oldNote == null) { //不存在
                return false;
            }
            SQLiteDatabase db = dbManager.getWritableDatabase();

            // Example: with isNormalSaved false and update time 0 the note is stamped with now;
            // with false and a positive time the time is kept; with true it is always restamped.
            if(isNormalSaved || note.getUpdateTime() <= 0) {
                note.setUpdateTime(System.currentTimeMillis());
            }
            ContentValues values = toFullContentValues(note, false, isNormalSaved);
            boolean result = true;
            // If the editor-data save returns false, the draft row is not updated and false is
            // returned.
            if (note.getEditorData() != null && isNormalSaved) {
                EditorDataDraftDao dao = EditorDataDraftDao.getInstance(context);
                result = dao.save(note.getEditorData());
            }
            //记录历史版本
            recordHistory(db, note, threadInfo);
            if (result) {
                String where = cidWhereClause();
                String[] args = {note.getCid()};
                // The row update matches the cid in any account; true when at least one row
                // changed.
                result = (!(db instanceof SQLiteDatabase) ? db.update("note_draft", values, where, args)
                        : NBSSQLiteInstrumentation.update(db, "note_draft", values, where, args)) > 0;
            }
            return result;
        }

    }

    private ContentValues buildSyncFlagValues(int isSync) {
        ContentValues values = new ContentValues();
        values.put("is_sync", isSync);
        return values;
    }

    /**
     * Builds the values that insertDraft uses. Content is always included, and user_id comes from
     * the note rather than the signed-in account. note_delete, note_uuid, is_sync and category are
     * not put, so SQLite fills those columns with their defaults or NULL on insert.
     */
    private ContentValues toSyncValues(Note note, boolean withVersion) {
        ContentValues values = new ContentValues();
        values.put("notebook_local_id", note.getNotebookCid());
        values.put("content", note.getContent());
        values.put("title", note.getTitle());
        String attachments = note.getAttachments();
        // Encoded as in toFullContentValues; if encoding throws, the raw text is kept.
        if (!TextUtils.isEmpty(attachments)) {
            try {
                attachments = AttachmentCodec.encode(attachments);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // add attachTitles to support searching
        ArrayList<Attachment> attachments1 = note.getAttachment();
        // The same title derivation as toFullContentValues, also written back onto the note before
        // the put below.
        if (attachments1 != null && !attachments1.isEmpty() && TextUtils.isEmpty(note.getAttachTitles())) {
            JSONArray attachTitlesJsonArray = new JSONArray();
            for (Attachment att : attachments1) {
                String title = AttachmentTitleHelper.getTitle(att);
                if (!TextUtils.isEmpty(title)) {
                    attachTitlesJsonArray.put(title);
                }
            }
            if (attachTitlesJsonArray.length() > 0) {
                note.setAttachTitles(NBSJSONArrayInstrumentation.toString(attachTitlesJsonArray));
            }
        }
        values.put("attachment", attachments);
        values.put("local_id", note.getCid());
        values.put("edit_status", note.getEditStatus());
        values.put("stick", note.getTop());
        values.put("type", note.getType());
        values.put("user_id", note.getUserId());
        values.put("create_time", note.getCreateTime());
        values.put("update_time", note.getUpdateTime());
        values.put("sort", String.valueOf(note.getSort()));
        values.put("temp_attachment", note.getTempAttachment_str());
        values.put("relation_id", note.getRelationId());
        values.put("tag", note.getTag());
        values.put("is_rtf", note.getIsRtf());
        values.put("action", note.getAction());
        values.put("editor_data_id", note.getEditorId());
        if (withVersion) {
            values.put("version_code", note.getVersion());
        }
        values.put("is_normal_save",note.getIsNormalSave());
        values.put("resourcesType",note.getResourcesType());
        values.put("resourcesId",note.getResourcesId());
        values.put("extension",note.getExtension());
        values.put("transInfo",note.getTransInfo());
        values.put("attachTitles",note.getAttachTitles());

        return values;
    }

    /**
     * Full row values with content always included and user_id from the signed-in account.
     */
    private ContentValues toContentValues(Note note, boolean withVersion) {
        return toFullContentValues(note, withVersion, true);
    }

    /**
     * Finds the current account's draft with this cid. A null uid becomes "", so only rows with an
     * empty user_id can match. The editor data is attached when an editor id is stored.
     */
    public Note findByCid(String cid) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (uid == null) {
            uid = "";
        }
        String where = cidWhereClause() + "and user_id =?";
        String[] args = new String[]{cid,uid};
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("note_draft", null, where, args, null, null, null)
                : NBSSQLiteInstrumentation.query(db, "note_draft", null, where, args, null, null, null);
        // noteMapperFull also fills is_sync and the parsed attachment and temp-attachment objects.
        Note note = get(cursor,noteMapperFull);
        if (note != null && !TextUtils.isEmpty(note.getEditorId())) {
            EditorDataDraftDao dao = EditorDataDraftDao.getInstance(context);
            note.setEditorData(dao.getById(note.getEditorId()));
        }
        return note;
    }

    /**
     * Returns every draft of the current account, newest first, in any status and including
     * delete-flagged ones. The light noteMapper leaves out parsed attachments, is_sync and editor
     * data.
     */
    public List<Note> listAll() {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String where = "user_id =?";
        String[] args = {AccountManager.getInstance().getCurrentAccount().getUid()};
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("note_draft", null, where, args, null, null, "update_time desc")
                : NBSSQLiteInstrumentation.query(db, "note_draft", null, where, args, null, null,
                "update_time desc");
        return query(cursor, noteMapper);
    }

    public List<Note> listUnsynced() {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        // Status-5 drafts whose is_sync is not 1. In SQL, != against a NULL is_sync does not
        // match, so rows with NULL there are left out.
        String where = "is_sync != ? and edit_status = ? and user_id =?";
        String[] args = {"1", "5", AccountManager.getInstance().getCurrentAccount().getUid()};
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("note_draft", null, where, args, null, null, "update_time desc")
                : NBSSQLiteInstrumentation.query(db, "note_draft", null, where, args, null, null,
                "update_time desc");
        return query(cursor, noteMapper);
    }

    /**
     * Maps every matching row only to count them; the sort clause has no effect on the result.
     */
    public int countByEditStatus(int editStatus) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String where = "note_delete != ? and edit_status = ? and user_id =?";
        String[] args = {"1", "" + editStatus, AccountManager.getInstance().getCurrentAccount().getUid()};
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("note_draft", null, where, args, null, null, "update_time desc")
                : NBSSQLiteInstrumentation.query(db, "note_draft", null, where, args, null, null,
                "update_time desc");
        return query(cursor, noteMapper).size();
    }

    //根据编辑状态获取未删除的笔记
    public List<Note> listByEditStatus(int editStatus) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String where = "note_delete != ? and edit_status = ? and user_id =?";
        // note_delete != '1' also drops rows whose note_delete is NULL.
        String[] args = { "1", "" + editStatus, AccountManager.getInstance().getCurrentAccount().getUid() };
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("note_draft", null, where, args, null, null, "update_time desc")
                : NBSSQLiteInstrumentation.query(db, "note_draft", null, where, args, null, null,
                "update_time desc");
        return query(cursor, noteMapper);
    }

    public List<Note> listByStatusAndRelation(int editStatus, String relationId) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        // Unlike listByEditStatus, delete-flagged rows are included here.
        String where = "edit_status = ? and user_id =? and relation_id =?";
        String[] args = { "" + editStatus, AccountManager.getInstance().getCurrentAccount().getUid(), relationId };
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("note_draft", null, where, args, null, null, "update_time desc")
                : NBSSQLiteInstrumentation.query(db, "note_draft", null, where, args, null, null,
                "update_time desc");
        return query(cursor, noteMapper);
    }

    public List<Note> searchByKeyword(String key) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String where = "(title like ? or content like ? or attachTitles like ?) and edit_status = ? and user_id =?";
        // Example: "abc" becomes "%abc%". A % or _ inside the key acts as a wildcard, and a null
        // key becomes "%null%". SQLite LIKE ignores ASCII case by default.
        key = "%" + key + "%";
        // Only status-5 drafts match, and delete-flagged rows are not excluded.
        String[] args = {key, key, key, "5", AccountManager.getInstance().getCurrentAccount().getUid()};
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("note_draft", null, where, args, null, null, "update_time desc")
                : NBSSQLiteInstrumentation.query(db, "note_draft", null, where, args, null, null,
                "update_time desc");
        return query(cursor, noteMapper);
    }

    /**检索分类草稿**/
    public List<Note> searchCategoryByKeyword(String key) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String where = "(title like ? or content like ? or attachTitles like ?) and edit_status = ? and user_id =? and category = ?";
        key = "%" + key + "%";
        // The same search as searchByKeyword, limited to category 2.
        String[] args = {key, key, key, "5", AccountManager.getInstance().getCurrentAccount().getUid(),"2"};
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("note_draft", null, where, args, null, null, "update_time desc")
                : NBSSQLiteInstrumentation.query(db, "note_draft", null, where, args, null, null,
                "update_time desc");
        return query(cursor, noteMapper);
    }

    /**
     * Like findByCid, but a draft flagged note_delete = 1 is treated as missing.
     */
    public Note findActiveByCid(String cid) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (uid == null) {
            uid = "";
        }
        String where = cidWhereClause() + "and user_id =? and note_delete !=?";
        String[] args = new String[]{cid, uid, "1"};
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("note_draft", null, where, args, null, null, null)
                : NBSSQLiteInstrumentation.query(db, "note_draft", null, where, args, null, null, null);
        Note note = get(cursor, noteMapperFull);
        if (note != null && !TextUtils.isEmpty(note.getEditorId())) {
            EditorDataDraftDao dao = EditorDataDraftDao.getInstance(context);
            note.setEditorData(dao.getById(note.getEditorId()));
        }
        return note;
    }
    //分类列表：获取编辑状态的草稿
    public List<Note> listCategoryDrafts(){
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String where = "note_delete != ? and edit_status = ? and user_id =? and category = ?";
        // The category-2 counterpart of listNormalSaved. Unlike that method, is_normal_save is not
        // checked here.
        String[] args = {"1", "5", AccountManager.getInstance().getCurrentAccount().getUid(),"2"};
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("note_draft", null, where, args, null, null, "update_time desc")
                : NBSSQLiteInstrumentation.query(db, "note_draft", null, where, args, null, null,
                "update_time desc");
        return query(cursor, noteMapper);
    }
    //获取编辑状态草稿箱笔记
    public List<Note> listNormalSaved(){
        SQLiteDatabase db = dbManager.getWritableDatabase();
        //查询草稿箱的草稿时，不获取分类草稿，与分类草稿互斥
        String where = "edit_status = ? and user_id =? and is_normal_save =? and note_delete !=? and category !=?";
        String[] args = {"5", AccountManager.getInstance().getCurrentAccount().getUid(),"1","1","2"};//正常保存状态为1
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("note_draft", null, where, args, null, null, "update_time desc")
                : NBSSQLiteInstrumentation.query(db, "note_draft", null, where, args, null, null,
                "update_time desc");
        return query(cursor, noteMapper);
    }

    public int countByCategory(int EditStatus) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        // Same filter as listCategoryDrafts, with the caller's status; the count is the size of
        // the fully mapped list.
        String where = "note_delete != ? and edit_status = ? and user_id =? and category =?";
        String[] args = {"1", "" + EditStatus, AccountManager.getInstance().getCurrentAccount().getUid(),"2"};
        Cursor cursor = !(db instanceof SQLiteDatabase)
                ? db.query("note_draft", null, where, args, null, null, "update_time desc")
                : NBSSQLiteInstrumentation.query(db, "note_draft", null, where, args, null, null,
                "update_time desc");
        return query(cursor, noteMapper).size();
    }

    /**
     * Inserts a new draft for upsertNote. It assigns a random cid when the cid is empty and a
     * creation time when that is not positive, and always stamps the update time with now.
     */
    private boolean insertDraft(Note note) {
        synchronized (this) {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (TextUtils.isEmpty(note.getCid())) {
                note.setCid(UUID.randomUUID().toString());
            }
            if (note.getCreateTime() <= 0) {
                note.setCreateTime(System.currentTimeMillis());
            }
            note.setUpdateTime(System.currentTimeMillis());
            // Example: status 0 or 4 becomes 3, while 5 is kept.
            if (note.getEditStatus() != 5) {
                note.setEditStatus(3);
            }
            note.setAction(1);
            // toSyncValues takes user_id from the note, not from the signed-in account.
            ContentValues values = toSyncValues(note, false);
            boolean result = true;
            // If the editor-data save returns false, nothing is inserted and false is returned.
            if (note.getEditorData() != null) {
                EditorDataDraftDao dao = EditorDataDraftDao.getInstance(context);
                result = dao.save(note.getEditorData());
            }
            if (result) {
                long id;
                if (result) {
                    // insert returns -1 on failure, so only a positive row id counts as success.
                    id = !(db instanceof SQLiteDatabase) ? db.insert("note_draft", null, values)
                            : NBSSQLiteInstrumentation.insert(db, "note_draft", null, values);
                    result = id > 0;
                }
            }
            return result;
        }
    }

    /**
     * Unlike insertDraft, this keeps the edit status as given, takes user_id from the signed-in
     * account, appends a history entry, and uses insertOrThrow with the exception caught.
     */
    private boolean insertWithHistory(Note note, String threadInfo) {
        synchronized (this) {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (TextUtils.isEmpty(note.getCid())) {
                note.setCid(UUID.randomUUID().toString());
            }
            if (note.getCreateTime() <= 0) {
                note.setCreateTime(System.currentTimeMillis());
            }
            note.setUpdateTime(System.currentTimeMillis());
            note.setAction(1);
            boolean result = false;
            ContentValues values = toContentValues(note, false);
            // History is recorded before the editor data and the insert, so a failed insert still
            // leaves a history entry.
            recordHistory(db, note, threadInfo);
            boolean saved = true;
            if (note.getEditorData() != null) {
                EditorDataDraftDao dao = EditorDataDraftDao.getInstance(context);
                saved = dao.save(note.getEditorData());
            }
            if (saved) {
                try {
                    // A SQLiteException here is logged and the method returns false.
                    long id = !(db instanceof SQLiteDatabase) ? db.insertOrThrow("note_draft", null, values)
                            : NBSSQLiteInstrumentation.insertOrThrow(db, "note_draft", null, values);
                    result = id > 0;
                } catch (SQLiteException e) {
                    Logger2.getInstance().error("----SqliteNoteDraftDao-----insert===" + e.getMessage());
                }
            } else {
                // Reached only when the editor-data save failed, so result is false.
                result = saved;
            }
            return result;
        }
    }

    /**
     * 存在重复记录时只保留最后一条
     */
    public boolean exist(String cid) {
        // Reports whether any account has a row with this cid. When several rows share the cid,
        // every row except the last one the cursor returns is deleted by rowid. Example: rowids 4,
        // 9 and 12 returned in that order lose 4 and 9, keep 12, and the call returns true. The
        // query has no ORDER BY, so the survivor follows SQLite's return order.
        if (TextUtils.isEmpty(cid)) {
            return false;
        }
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String table = getTableName();
        String[] columns = {"rowid"};
        String where = cidWhereClause();
        String args[] = {cid};

        Cursor oldCursor;
        if (!(db instanceof SQLiteDatabase)) {
            oldCursor = db.query(table, columns, where, args, null, null, null);
        } else {
            oldCursor = NBSSQLiteInstrumentation.query(db, table, columns, where, args, null, null, null);
        }

        try {
            int count = oldCursor.getCount();
            if (count == 0) {
                return false;
            } else if (count > 1) {
                SQLiteDatabase db1 = dbManager.getWritableDatabase();
                int index = 0;
                while (oldCursor.moveToNext()) {
                    // index reaches count - 1 only on the last row, which is skipped.
                    if (index < count - 1) {
                        String[] args_v3 = {"" + oldCursor.getLong(0)};
                        if (!(db1 instanceof SQLiteDatabase)) {
                            db1.delete("note_draft", "rowid=?", args_v3);
                        } else {
                            NBSSQLiteInstrumentation.delete(db1, "note_draft", "rowid=?", args_v3);
                        }
                    }
                    index++;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception gives false, even after some duplicates were deleted; the cursor is
            // always closed in finally.
            return false;
        } finally {
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
        return true;
    }

    /**
     * Trims old history, then inserts a full snapshot of the note into note_his. Returns true when
     * the insert gives a positive row id, though callers ignore it.
     */
    private boolean recordHistory(SQLiteDatabase db, Note note, String threadInfo) {
        trimHistory(db);
        ContentValues values = toContentValues(note, false);
        // Added here because toContentValues is called with withVersion false.
        values.put("version_code", note.getVersion());
        // update_time is the time of recording, not the note's own time, so trimHistory ages
        // entries by when they were written.
        values.put("update_time", System.currentTimeMillis());
        values.put("thread_info", threadInfo);
        return (!(db instanceof SQLiteDatabase) ? db.insert("note_his", null, values)
                : NBSSQLiteInstrumentation.insert(db, "note_his", null, values)) > 0;
    }

    /**
     * Reads the oldest update_time in note_his and deletes only when it is more than 12 days old;
     * it then removes entries older than 10 days. Example: with the oldest entry 13 days old,
     * every entry past 10 days goes. With the oldest 11 days old, nothing is deleted. 12 days is
     * 1,036,800,000 ms, which fits in an int.
     */
    private void trimHistory(SQLiteDatabase db) {
        // 最多保存12天的历史记录

        // 删除历史记录
        long minUpdateTime = 0;
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery("select min(update_time) from note_his", null);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select min(update_time) from note_his", null);
        }
        if (cursor.moveToNext()) {
            minUpdateTime = cursor.getLong(0);
        }
        cursor.close();
        // A zero or negative minimum leaves nothing to age, so the table is not touched.
        if (minUpdateTime <= 0) {
            return;
        }

        if (minUpdateTime < System.currentTimeMillis() - 12 * 24 * 3600 * 1000) {
            // The cutoff is concatenated into the clause as a number, so the delete passes no
            // arguments.
            String where = "update_time<" + (System.currentTimeMillis() - 10 *
                    24 * 3600 * 1000);
            if (!(db instanceof SQLiteDatabase)) {
                db.delete("note_his", where, null);
            } else {
                NBSSQLiteInstrumentation.delete(db, "note_his", where, null);
            }
        }

    }

    /**
     * 删除编辑状态不为 5 的草稿
     * @return
     */
    public boolean deleteNotSaved() {
        // Deletes every draft whose status is not 5, in all accounts. Returns true when at least
        // one row was removed.
        synchronized (this) {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            String whereAS = "edit_status != ?";
            String[] ags = {"5"};
            return (!(db instanceof SQLiteDatabase) ? db.delete("note_draft", whereAS, ags)
                    : NBSSQLiteInstrumentation.delete(db, "note_draft", whereAS, ags)) > 0;
        }
    }

    /**
     * 删除当前用户的全部笔记
     * @return
     */
    public boolean deleteAllForCurrentUser() {
        // Removes every draft of the current account, in any status.
        synchronized (this) {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            String where = userWhereClause();
            String[] args = {AccountManager.getInstance().getCurrentAccount().getUid()};
            return (!(db instanceof SQLiteDatabase) ? db.delete("note_draft", where, args)
                    : NBSSQLiteInstrumentation.delete(db, "note_draft", where, args)) > 0;
        }
    }

    /**
     * 删除备注
     *
     * @param note
     * @return
     */
    public boolean deleteNote(Note note) {
        // The editor data is deleted first by editor id. The draft row is then deleted by cid in
        // any account, and the result reflects only that row delete.
        synchronized (this) {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (!TextUtils.isEmpty(note.getEditorId())) {
                EditorDataDraftDao dao = EditorDataDraftDao.getInstance(context);
                dao.deleteById(note.getEditorId());
            }
            String where = cidWhereClause();
            String[] args = {note.getCid()};
            return (!(db instanceof SQLiteDatabase) ? db.delete("note_draft", where, args)
                    : NBSSQLiteInstrumentation.delete(db, "note_draft", where, args)) > 0;
        }
    }

    public boolean deleteByCid(String cid) {
        // findByCid limits this to the current account's draft and loads the editor id that
        // deleteNote needs.
        Note note = findByCid(cid);
        if (note == null) {
            return false;
        }
        return deleteNote(note);
    }

    /**
     * Creates the instance lazily under the class lock, using the application context so no
     * shorter-lived context is retained. Once the instance exists, the context of later calls is
     * ignored.
     */
    public static synchronized NoteDraftDao getInstance(Context c) {
        if (instance == null) {
            instance = new NoteDraftDao(c.getApplicationContext());
        }
        return instance;
    }

    /**
     * Light mapper used by the list, search and count queries. It sets no parsed attachment list,
     * no temp-attachment object, no is_sync and no editor data.
     */
    public static final RowMapper<Note> noteMapper = new AbstractRowMapper<Note>() {

        @Override
        public Note mapRow(Cursor cursor) throws SQLiteException {
            Note note = new Note();
            note.setNote_uuid(getString(cursor, "note_uuid"));
            note.setContent(getString(cursor, "content"));
            note.setTitle(getString(cursor, "title"));
            note.setCreateTime(getLong(cursor, "create_time"));
            note.setUpdateTime(getLong(cursor, "update_time"));
            note.setCid(getString(cursor, "local_id"));
            note.setNotebookCid(getString(cursor, "notebook_local_id"));
            note.setVersion(getInt(cursor, "version_code"));
            note.setEditStatus(getInt(cursor, "edit_status"));
            note.setTop(getInt(cursor, "stick"));
            note.setType(getInt(cursor, "type"));
            double sort = 0;
            try {
                // Example: "3.5" gives 3.5; null or non-numeric text makes the parse throw, the
                // exception is swallowed, and sort stays 0.
                sort = Double.parseDouble(getString(cursor, "sort"));
            } catch (Exception e) {
            }
            note.setSort(sort);

            note.setEditorId(getString(cursor, "editor_data_id"));

            String attachments = getString(cursor, "attachment");
            // Both empty text and the literal text "null" become null attachments. If decoding
            // throws, the stored encoded text is kept.
            if (!"null".equals(attachments) && !TextUtils.isEmpty(attachments)) {
                try {
                    attachments = AttachmentCodec.decode(attachments);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                note.setAttachments(attachments);
            } else {
                note.setAttachments(null);
            }


            String temp_attachment = getString(cursor, "temp_attachment");
            // Only the literal "null" is cleared; empty text is kept as it is.
            if (!"null".equals(temp_attachment)) {
                note.setTempAttachment_str(temp_attachment);
            } else {
                note.setTempAttachment_str(null);
            }
            note.setRelationId(getString(cursor, "relation_id"));
            note.setTag(getString(cursor, "tag"));
            note.setIsRtf(getInt(cursor, "is_rtf"));
            note.setAction(getInt(cursor, "action"));

            note.setIsNormalSave(getInt(cursor,"is_normal_save"));
            note.setResourcesType(getInt(cursor,"resourcesType"));

            note.setResourcesId(getString(cursor,"resourcesId"));
            note.setExtension(getString(cursor,"extension"));
            note.setDelete(getInt(cursor, "note_delete"));
            note.setAttachTitles(getString(cursor,"attachTitles"));
            note.setCategory(getInt(cursor, "category"));
            return note;
        }
    };
    /**
     * Mapper used by findByCid and findActiveByCid. Beyond noteMapper, it parses the attachment
     * list and temp attachment and reads is_sync.
     */
    public static final RowMapper<Note> noteMapperFull = new AbstractRowMapper<Note>() {

            @Override
            public Note mapRow(Cursor cursor) throws SQLiteException {
                Note note = new Note();
                note.setNote_uuid(getString(cursor, "note_uuid"));
                note.setContent(getString(cursor, "content"));
                note.setTitle(getString(cursor, "title"));
                note.setCreateTime(getLong(cursor, "create_time"));
                note.setUpdateTime(getLong(cursor, "update_time"));
                note.setCid(getString(cursor, "local_id"));
                note.setNotebookCid(getString(cursor, "notebook_local_id"));
                note.setVersion(getInt(cursor, "version_code"));
                note.setEditStatus(getInt(cursor, "edit_status"));
                note.setTop(getInt(cursor, "stick"));
                note.setType(getInt(cursor, "type"));
                double sort = 0;
                try {
                    sort = Double.parseDouble(getString(cursor, "sort"));
                } catch (Exception e) {
                }
                note.setSort(sort);

                note.setEditorId(getString(cursor, "editor_data_id"));

                String attachments = getString(cursor, "attachment");
                // Unlike noteMapper, empty or "null" attachment text leaves the note's attachments
                // unset rather than setting them to null.
                if (!TextUtils.isEmpty(attachments) && !"null".equals(attachments)) {
                    try {
                        attachments = AttachmentCodec.decode(attachments);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    note.setAttachments(attachments);
                }
                // Parses the decoded text, or the raw stored text if decoding threw.
                if (!TextUtils.isEmpty(attachments) && !"null".equals(attachments)) {
                    note.setAttachment(AttachmentParser.parseAttachmentList(attachments));
                }

                String temp_attachment = getString(cursor, "temp_attachment");
                if (!"null".equals(temp_attachment)) {
                    note.setTempAttachment_str(temp_attachment);
                } else {
                    note.setTempAttachment_str(null);
                }
                // Parsed only when the temp attachment is non-empty and not the literal "null".
                if (!TextUtils.isEmpty(temp_attachment) && !"null".equals(temp_attachment)) {
                    note.setTempAttachment(AttachmentParser.parseAttachment(temp_attachment));
                }
                note.setRelationId(getString(cursor, "relation_id"));
                note.setTag(getString(cursor, "tag"));
                note.setIsRtf(getInt(cursor, "is_rtf"));
                note.setAction(getInt(cursor, "action"));

                note.setIsNormalSave(getInt(cursor,"is_normal_save"));
                note.setResourcesType(getInt(cursor,"resourcesType"));

                note.setResourcesId(getString(cursor,"resourcesId"));
                note.setExtension(getString(cursor,"extension"));
                note.setDelete(getInt(cursor, "note_delete"));
                note.setIsSync(getInt(cursor, "is_sync"));
                note.setAttachTitles(getString(cursor,"attachTitles"));
                note.setCategory(getInt(cursor, "category"));
                return note;
            }
    };

    /**
     * Holds the singleton that getInstance creates. It is public and not final, so other code can
     * read or replace it directly.
     */
    public static NoteDraftDao instance;

}
