/*
 * Stores the signed-in account's notes in the note2 table of a SQLite database reached through the
 * inherited dbManager. Inserts and full updates outside the batch path also write a snapshot row
 * to note_his. Reads build Note objects through one of three row mappers; the detail mapper also
 * parses attachments, and most queries filter by the current uid and leave out edit statuses 2 and
 * 5. Writes go through buildContentValues, which encodes attachments with AttachmentCodec (the
 * mappers decode them) and fills attachTitles. Editor data is kept through EditorDataDao and
 * images through NoteImageDao. Single-note writes and the batch save lock on the shared instance,
 * while plain reads do not.
 */
package app.note.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

import app.attachment.AttachmentParser;
import app.attachment.AttachmentTitleHelper;
import app.cache.store.Logger2;
import app.common.file.PathUtils;
import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.NoteDbHolder;
import app.database2.NoteImageDao;
import app.editor.db.EditorDataDao;
import app.json.GsonFactory;
import app.note.launch.AttachmentCodec;

@NBSInstrumented
public class NoteDao extends NoteDbHolder {

    /**
     * Shared instance, created lazily by getInstance; the write methods lock on this object, so
     * callers sharing it are serialized for those writes.
     */
    public static NoteDao instance;

    /**
     * Synchronized on the class so two threads racing on first use cannot build two instances; the
     * application context is stored, so the singleton does not keep the caller's context, such as
     * an activity, alive.
     */
    public static synchronized NoteDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Application context from getInstance, passed to EditorDataDao.getInstance whenever editor
     * data is read, saved or deleted.
     */
    public Context context;
    /**
     * Image store used by saveNoteImage to look up and save each NoteImage on the caller's
     * transaction handle.
     */
    public NoteImageDao topicImageDao;

    /**
     * Public, so code can build extra instances that do not share the singleton's lock;
     * getInstance is the path that passes the application context.
     */
    public NoteDao(Context context) {
        super(context);
        this.context = context;
        this.topicImageDao = NoteImageDao.getInstance(context);
    }

    /**
     * Table name used by exist and existIn; the other methods spell "note2" inline, so a rename
     * must touch both.
     */
    private String noteTable() {
        return "note2";
    }

    /**
     * Single-placeholder filter on local_id; callers pass the note cid as its only argument, and
     * getNote appends a user_id clause to it.
     */
    private String localIdWhere() {
        return "local_id = ?";
    }

    /**
     * Full-row mapper used by listByEditStatus; it keeps attachments as the decoded string and
     * does not parse them into objects.
     */
    public static final RowMapper<Note> noteMapper = new AbstractRowMapper<Note>() {
        @Override
        public Note mapRow(Cursor cursor) throws SQLiteException {
            Note note = new Note();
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
            // The sort column holds the text written by buildContentValues, e.g. 2.5 is stored as
            // "2.5"; a null or malformed value makes parseDouble throw, so sort stays 0.
            double d = 0;
            try {
                d = Double.parseDouble(getString(cursor, "sort"));
            } catch (Exception e) {
                // 排序值无法解析时保持0
            }
            note.setSort(d);
            note.setEditorId(getString(cursor, "editor_data_id"));
            String attachment = getString(cursor, "attachment");
            // The literal text "null" counts as absent, like an empty value; anything else is
            // decoded with AttachmentCodec, the reverse of the encode in buildContentValues, and
            // if decoding throws the raw stored text is kept.
            if (!"null".equals(attachment) && !TextUtils.isEmpty(attachment)) {
                try {
                    attachment = AttachmentCodec.decode(attachment);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                note.setAttachments(attachment);
            } else {
                note.setAttachments(null);
            }
            String tempAttachment_str = getString(cursor, "temp_attachment");
            // Only the literal "null" becomes null here; an empty string is passed through
            // unchanged.
            if (!"null".equals(tempAttachment_str)) {
                note.setTempAttachment_str(tempAttachment_str);
            } else {
                note.setTempAttachment_str(null);
            }
            note.setRelationId(getString(cursor, "relation_id"));
            note.setTag(getString(cursor, "tag"));
            note.setIsRtf(getInt(cursor, "is_rtf"));
            note.setAction(getInt(cursor, "action"));
            note.setIsNormalSave(getInt(cursor, "is_normal_save"));
            note.setResourcesType(getInt(cursor, "resourcesType"));
            note.setResourcesId(getString(cursor, "resourcesId"));
            note.setExtension(getString(cursor, "extension"));
            note.setTransInfo(getString(cursor, "transInfo"));
            note.setUserId(getString(cursor, "user_id"));
            note.setCategory(getInt(cursor, "category"));
            note.setAttachTitles(getString(cursor, "attachTitles"));
            return note;
        }
    };

    /**
     * Mapper used by the list and search queries; its column handling matches noteMapper field for
     * field, so a column added to one should be added to the other.
     */
    public static final RowMapper<Note> noteListMapper = new AbstractRowMapper<Note>() {
        @Override
        public Note mapRow(Cursor cursor) throws SQLiteException {
            Note note = new Note();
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
            double d = 0;
            try {
                d = Double.parseDouble(getString(cursor, "sort"));
            } catch (Exception e) {
                // 排序值无法解析时保持0
            }
            note.setSort(d);
            note.setEditorId(getString(cursor, "editor_data_id"));
            String attachment = getString(cursor, "attachment");
            if (!"null".equals(attachment) && !TextUtils.isEmpty(attachment)) {
                try {
                    attachment = AttachmentCodec.decode(attachment);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                note.setAttachments(attachment);
            } else {
                note.setAttachments(null);
            }
            String tempAttachment_str = getString(cursor, "temp_attachment");
            if (!"null".equals(tempAttachment_str)) {
                note.setTempAttachment_str(tempAttachment_str);
            } else {
                note.setTempAttachment_str(null);
            }
            note.setRelationId(getString(cursor, "relation_id"));
            note.setTag(getString(cursor, "tag"));
            note.setIsRtf(getInt(cursor, "is_rtf"));
            note.setAction(getInt(cursor, "action"));
            note.setIsNormalSave(getInt(cursor, "is_normal_save"));
            note.setResourcesType(getInt(cursor, "resourcesType"));
            note.setResourcesId(getString(cursor, "resourcesId"));
            note.setExtension(getString(cursor, "extension"));
            note.setTransInfo(getString(cursor, "transInfo"));
            note.setUserId(getString(cursor, "user_id"));
            note.setCategory(getInt(cursor, "category"));
            note.setAttachTitles(getString(cursor, "attachTitles"));
            return note;
        }
    };

    /**
     * Mapper for single-note reads and the pending list: besides the string fields it parses
     * attachments into an Attachment list and temp_attachment into one attachment object, so
     * callers get both forms.
     */
    public static final RowMapper<Note> noteDetailMapper = new AbstractRowMapper<Note>() {
        @Override
        public Note mapRow(Cursor cursor) throws SQLiteException {
            Note note = new Note();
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
            double d = 0;
            try {
                d = Double.parseDouble(getString(cursor, "sort"));
            } catch (Exception e) {
                // 排序值无法解析时保持0
            }
            note.setSort(d);
            note.setEditorId(getString(cursor, "editor_data_id"));
            String attachment = getString(cursor, "attachment");
            // Unlike the other two mappers there is no else branch, so an empty or "null" column
            // leaves attachments at whatever a new Note holds.
            if (!TextUtils.isEmpty(attachment) && !"null".equals(attachment)) {
                try {
                    attachment = AttachmentCodec.decode(attachment);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                note.setAttachments(attachment);
            }
            // Parses the decoded string, or the raw column text when decoding threw; the same
            // empty/"null" test guards the parser.
            if (!TextUtils.isEmpty(attachment) && !"null".equals(attachment)) {
                note.setAttachment(AttachmentParser.parseAttachmentList(attachment));
            }
            String tempAttachment_str = getString(cursor, "temp_attachment");
            if (!"null".equals(tempAttachment_str)) {
                note.setTempAttachment_str(tempAttachment_str);
            } else {
                note.setTempAttachment_str(null);
            }
            // temp_attachment is parsed only when non-empty, so an empty string is kept as the raw
            // value but yields no object.
            if (!TextUtils.isEmpty(tempAttachment_str) && !"null".equals(tempAttachment_str)) {
                note.setTempAttachment(AttachmentParser.parseAttachment(tempAttachment_str));
            }

            note.setRelationId(getString(cursor, "relation_id"));
            note.setTag(getString(cursor, "tag"));
            note.setIsRtf(getInt(cursor, "is_rtf"));
            note.setAction(getInt(cursor, "action"));
            note.setIsNormalSave(getInt(cursor, "is_normal_save"));
            note.setResourcesType(getInt(cursor, "resourcesType"));
            note.setResourcesId(getString(cursor, "resourcesId"));
            note.setExtension(getString(cursor, "extension"));
            note.setTransInfo(getString(cursor, "transInfo"));
            note.setUserId(getString(cursor, "user_id"));
            note.setCategory(getInt(cursor, "category"));
            note.setAttachTitles(getString(cursor, "attachTitles"));
            return note;
        }
    };

    /**
     * Looks a note up by cid for the current account only, so a row stored under another uid reads
     * as null; saveNoteWithThread and markNoteEdited use this result to decide whether the note
     * exists.
     */
    public Note getNote(String noteId) {
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        String userId = AccountManager.getInstance().getAccount().getUid();
        // A null uid is matched as the empty string, the same value fixUserIds later rewrites to a
        // real uid.
        if (userId == null) {
            userId = "";
        }
        String selection = localIdWhere() + "and user_id =?";
        String[] selectArgs = {
                noteId,
                userId
        };
        Cursor cursor;
        // For any non-null handle this instanceof test is true, so the instrumented query runs;
        // the same two-armed choice repeats for each database call below.
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("note2", null, selection, selectArgs, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "note2", null, selection, selectArgs, null, null, null);
        }
        // get(cursor, mapper) comes from the superclass; with the detail mapper the result carries
        // parsed attachments.
        Note note = get(cursor, noteDetailMapper);
        // Editor data lives in its own store keyed by editor id, so it is loaded in a second
        // lookup only when the note references one.
        if (note != null && !TextUtils.isEmpty(note.getEditorId())) {
            note.setEditorData(EditorDataDao.getInstance(context).getById(note.getEditorId()));
        }
        return note;
    }

    /**
     * Insert path of saveNoteToBook: fills a random UUID cid when missing, keeps a positive create
     * time, stamps update time now and action 1, then writes history, editor data and finally the
     * note row.
     */
    private boolean insertNewNote(Note note, String thread_info) {
        synchronized (this) {
            boolean result = false;
            try {
                SQLiteDatabase db = this.dbManager.getWritableDatabase();
                if (TextUtils.isEmpty(note.getCid())) {
                    note.setCid(UUID.randomUUID().toString());
                }
                if (note.getCreateTime() <= 0) {
                    note.setCreateTime(System.currentTimeMillis());
                }
                note.setUpdateTime(System.currentTimeMillis());
                note.setAction(1);
                // Built after the fields above are set so the stored row carries the new cid and
                // times; version_code is left out of the row.
                ContentValues values = toContentValues(note, false);
                // History is written before the note row, so a history row can exist for an insert
                // that later fails.
                saveNoteHis(db, note, thread_info);
                boolean flag = true;
                // When editor data is present its save must succeed, or the note row is never
                // inserted and the method returns false.
                if (note.getEditorData() != null) {
                    flag = EditorDataDao.getInstance(context).save(note.getEditorData());
                }
                if (flag) {
                    long rowId;
                    // insertOrThrow turns a constraint failure into a SQLiteException, which the
                    // catch below logs, leaving result false.
                    if (!(db instanceof SQLiteDatabase)) {
                        rowId = db.insertOrThrow("note2", null, values);
                    } else {
                        rowId = NBSSQLiteInstrumentation.insertOrThrow(db, "note2", null, values);
                    }
                    flag = rowId > 0;
                }
                result = flag;
            } catch (SQLiteException e) {
                Logger2.createFileLogBuilder().setTextLog("----SqliteNoteInfoDao-----insert===" + e.getMessage()).write();
            }
            return result;
        }
    }

    /**
     * Writes only the edit_status column for the row with the note's cid; note2 is a trimmed copy
     * used for the log line, and its action of 0 never reaches the database.
     */
    public boolean updateEditStatus(Note note) {
        synchronized (this) {
            Note note2 = new Note();
            note2.setCid(note.getCid());
            note2.setVersion(note.getVersion());
            note2.setEditStatus(note.getEditStatus());
            note2.setNotebookCid(note.getNotebookCid());
            note2.setCreateTime(note.getCreateTime());
            note2.setUpdateTime(note.getUpdateTime());
            note2.setAction(0);
            Logger2.createFileLogBuilder().setTextLog("updateEditStatus:note: " + GsonFactory.toJson(note2)).write();

            SQLiteDatabase db = this.dbManager.getWritableDatabase();
            ContentValues values = buildStatusValues(note);
            String selection = localIdWhere();
            String[] selectArgs = {note.getCid()};
            int affectRow;
            if (!(db instanceof SQLiteDatabase)) {
                affectRow = db.update("note2", values, selection, selectArgs);
            } else {
                affectRow = NBSSQLiteInstrumentation.update(db, "note2", values, selection, selectArgs);
            }
            return affectRow > 0;
        }
    }

    /**
     * Single-column values, so status changes leave content, times and version untouched.
     */
    private ContentValues buildStatusValues(Note note) {
        ContentValues values = new ContentValues();
        values.put("edit_status", note.getEditStatus());
        return values;
    }

    /**
     * Wrapper that records history with a null thread_info.
     */
    public boolean saveNote(Note note, boolean userSave) {
        return saveNoteWithThread(note, userSave, null);
    }

    /**
     * Updates an existing note: returns false when the current account has no row for the cid, and
     * returns true without writing when the stored note equals the given one by Note.equals.
     */
    public boolean saveNoteWithThread(Note note, boolean userSave, String thread_info) {
        synchronized (this) {
            // 比较是否有变化
            Note oldNote = getNote(note.getCid());
            if (oldNote == null) {
                return false;
            }
            if (note.equals(oldNote)) {
                return true;
            }
            SQLiteDatabase db = this.dbManager.getWritableDatabase();
            // Action defaults to 1; only a status-0 note saved without userSave ends with action
            // 0. Example: status 0 with userSave false gives status 4 and action 0; status 0 with
            // userSave true gives status 1 and action 1; any other status is kept with action 1.
            note.setAction(1);
            if (note.getEditStatus() == 0) {
                if (userSave) {
                    // 用户保存
                    note.setEditStatus(1);
                    note.setAction(1);
                } else {
                    note.setEditStatus(4);
                    note.setAction(0);
                }

            }
            // Non-user saves keep the caller's update time unless it is zero or negative.
            if (userSave || note.getUpdateTime() <= 0) {
                note.setUpdateTime(System.currentTimeMillis());
            }

            Note note2 = new Note();
            note2.setCid(note.getCid());
            note2.setVersion(note.getVersion());
            note2.setEditStatus(note.getEditStatus());
            note2.setNotebookCid(note.getNotebookCid());
            note2.setCreateTime(note.getCreateTime());
            note2.setUpdateTime(note.getUpdateTime());
            Logger2.createFileLogBuilder().setTextLog("updateNote:note: " + GsonFactory.toJson(note2)).write();
            // With userSave false, writeCode is false, so content, title and attachment columns
            // keep their stored values and only metadata changes; version_code is never written
            // here.
            ContentValues values = buildContentValues(note, false, userSave);
            boolean ok = true;
            // Editor data is saved only for user saves, and a failed save skips the row update.
            if (note.getEditorData() != null && userSave) {
                ok = EditorDataDao.getInstance(context).save(note.getEditorData());
            }

            // History is recorded before the row update and whether or not the editor save
            // succeeded.
            saveNoteHis(db, note, thread_info);
            if (ok) {
                String selection = localIdWhere();
                String[] selectArgs = {note.getCid()};
                int affectRow;
                if (!(db instanceof SQLiteDatabase)) {
                    affectRow = db.update("note2", values, selection, selectArgs);
                } else {
                    affectRow = NBSSQLiteInstrumentation.update(db, "note2", values, selection, selectArgs);
                }
                ok = affectRow > 0;
            }
            return ok;
        }
    }

    /**
     * Guest accounts are refused before the lock is taken. The existence check and the write share
     * one lock hold; insertNote and updateNote re-enter the same monitor, which Java allows, and
     * both force edit status 0 and write version_code.
     */
    public boolean saveNoteAuto(Note note) {
        if (AccountManager.getInstance().isGuest()) return false;
        synchronized (this) {
            if (exist(note.getCid())) {
                return updateNote(note);
            } else {
                return insertNote(note);
            }
        }
    }

    /**
     * Writes only attachTitles for the cid; no history row is recorded and no other column
     * changes.
     */
    public boolean updateAttachTitles(Note note){
        synchronized (this){
            SQLiteDatabase db = this.dbManager.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("attachTitles",note.getAttachTitles());
            String selection = localIdWhere();
            String[] selectArgs = {note.getCid()};
            int affectRow;
            if (!(db instanceof SQLiteDatabase)) {
                affectRow = db.update("note2", values, selection, selectArgs);
            } else {
                affectRow = NBSSQLiteInstrumentation.update(db, "note2", values, selection, selectArgs);
            }
            return affectRow > 0;
        }
    }

    /**
     * Batch write in one transaction on one handle: each note is updated if its cid exists and
     * inserted otherwise, then its images are saved. No history rows are written on this path.
     */
    public boolean saveNotes(List<Note> notes) {
        if (AccountManager.getInstance().isGuest()) return false;
        synchronized (this) {
            SQLiteDatabase db = this.dbManager.getWritableDatabase();
            db.beginTransaction();
            boolean ok = true;
            try {
                for (Note note : notes) {
                    // The ok && in each arm short-circuits, so after the first failure no later
                    // note is written or has its images saved, though the loop still runs and
                    // existIn still queries each cid.
                    if (existIn(note.getCid(), db) ? ok && updateNoteInDb(note, db) : ok && insertNoteInDb(note, db)) {
                    } else {
                        ok = false;
                    }
                    if (!ok || !saveNoteImages(note, db)) {
                        ok = false;
                    }
                }
                // Reached whenever no exception escapes, even if ok became false, so writes made
                // before a failure are committed; an exception skips this line and endTransaction
                // rolls everything back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return ok;
        }
    }

    /**
     * Existence check on the caller's handle, so it sees rows written earlier in the same
     * transaction; the cursor goes to the inherited exist(Cursor), and an empty or null id counts
     * as absent.
     */
    public boolean existIn(String id, SQLiteDatabase db) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        String table = noteTable();
        String selection = localIdWhere();
        String[] selectArgs = {id};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(table, null, selection, selectArgs, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, table, null, selection, selectArgs, null, null, null);
        }
        return exist(cursor);
    }

    /**
     * Existence check by cid that also removes duplicate rows for the same cid; it does not filter
     * by user_id.
     */
    public boolean exist(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        String table = noteTable();
        String[] columns = {"rowid"};
        String selection = localIdWhere();
        String[] selectArgs = {id};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(table, columns, selection, selectArgs, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, table, columns, selection, selectArgs, null, null, null);
        }
        try {
            int count = cursor.getCount();
            if (count == 0) {
                return false;
            }
            // Example: three rows for one cid make the loop delete rows 0 and 1 and keep the third
            // row the cursor returns; the query has no ORDER BY, so the kept row is whichever
            // SQLite returns last.
            if (count > 1) {
                // 有重复记录时只保留最后一条
                SQLiteDatabase writableDb = this.dbManager.getWritableDatabase();
                int i = 0;
                while (cursor.moveToNext()) {
                    if (i < count - 1) {
                        String[] args = {"" + cursor.getLong(0)};
                        if (!(writableDb instanceof SQLiteDatabase)) {
                            writableDb.delete("note2", "rowid=?", args);
                        } else {
                            NBSSQLiteInstrumentation.delete(writableDb, "note2", "rowid=?", args);
                        }
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Batch update inside saveNotes: forces edit status 0, writes version_code, and saves editor
     * data without checking the result.
     */
    private boolean updateNoteInDb(Note note, SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        note.setEditStatus(0);
        ContentValues values = toContentValues(note, true);
        if (note.getEditorData() != null) {
            EditorDataDao.getInstance(context).save(note.getEditorData());
        }
        String selection = localIdWhere();
        String[] selectArgs = {note.getCid()};
        int affectRows;
        if (!(db instanceof SQLiteDatabase)) {
            affectRows = db.update("note2", values, selection, selectArgs);
        } else {
            affectRows = NBSSQLiteInstrumentation.update(db, "note2", values, selection, selectArgs);
        }
        return affectRows > 0;
    }

    /**
     * Batch insert: keeps a positive create time and forces status 0; insert returns -1 rather
     * than throwing on constraint errors, and a thrown SQLiteException is logged, both ending in
     * false.
     */
    private boolean insertNoteInDb(Note note, SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        if (note.getCreateTime() <= 0) {
            note.setCreateTime(System.currentTimeMillis());
        }
        note.setEditStatus(0);
        ContentValues values = toContentValues(note, true);
        if (note.getEditorData() != null) {
            EditorDataDao.getInstance(context).save(note.getEditorData());
        }
        long id = -1;
        try {
            if (!(db instanceof SQLiteDatabase)) {
                id = db.insert("note2", null, values);
            } else {
                id = NBSSQLiteInstrumentation.insert(db, "note2", null, values);
            }
        } catch (SQLiteException e) {
            Logger2.createFileLogBuilder().setTextLog("----SqliteNoteInfoDao-----insertSync===" + e.getMessage()).write();
        }
        return id > 0;
    }

    /**
     * Single-note insert for saveNoteAuto: same field handling as insertNoteInDb but on its own
     * handle and with a history row written first. Unlike insertNewNote it neither generates a cid
     * nor sets update time or action.
     */
    private boolean insertNote(Note note) {
        synchronized (this) {
            SQLiteDatabase db = this.dbManager.getWritableDatabase();
            if (note.getCreateTime() <= 0) {
                note.setCreateTime(System.currentTimeMillis());
            }
            note.setEditStatus(0);
            ContentValues values = toContentValues(note, true);
            if (note.getEditorData() != null) {
                EditorDataDao.getInstance(context).save(note.getEditorData());
            }

            saveNoteHis(db, note, null);
            long id = -1;
            try {
                if (!(db instanceof SQLiteDatabase)) {
                    id = db.insert("note2", null, values);
                } else {
                    id = NBSSQLiteInstrumentation.insert(db, "note2", null, values);
                }
            } catch (SQLiteException e) {
                Logger2.createFileLogBuilder().setTextLog("----SqliteNoteInfoDao-----insertSync===" + e.getMessage()).write();
            }
            return id > 0;
        }
    }

    /**
     * Single-note update for saveNoteAuto: forces status 0, writes every column including
     * version_code, records history, and returns false when no row matched the cid.
     */
    private boolean updateNote(Note note) {
        synchronized (this) {
            // 更新note
            SQLiteDatabase db = this.dbManager.getWritableDatabase();
            note.setEditStatus(0);
            ContentValues values = toContentValues(note, true);
            if (note.getEditorData() != null) {
                EditorDataDao.getInstance(context).save(note.getEditorData());
            }
            saveNoteHis(db, note, null);
            String selection = localIdWhere();
            String[] selectArgs = {note.getCid()};
            int affectRows;
            if (!(db instanceof SQLiteDatabase)) {
                affectRows = db.update("note2", values, selection, selectArgs);
            } else {
                affectRows = NBSSQLiteInstrumentation.update(db, "note2", values, selection, selectArgs);
            }
            return affectRows > 0;
        }
    }

    /**
     * An image with no code is skipped as success. When a stored image exists for the code it is
     * rewritten only if the URL changed, keeping the stored local path; a new image gets a local
     * path derived from its URL.
     */
    private boolean saveNoteImage(NoteImage img, SQLiteDatabase db) {
        if (img == null || TextUtils.isEmpty(img.getCode())) {
            return true;
        }
        boolean ok = true;
        TopicImage topicImage = topicImageDao.getByIdWithDb(img.getCode(), db);
        if (topicImage != null) {
            if (!img.getImgUrl().equals(topicImage.getImgUrl())) {
                img.setLocalPath(topicImage.getLocalPath());
                ok = topicImageDao.saveOrUpdateWithDb(img, db);
            }
        } else {
            String localPath = PathUtils.getLocalPath(img.getImgUrl());
            img.setLocalPath(localPath);
            ok = topicImageDao.saveOrUpdateWithDb(img, db);
        }
        return ok;
    }

    /**
     * Moves one note by cid without touching its edit status; the cid is quoted with
     * sqlEscapeString, and a null cid becomes the text "null" through String.valueOf.
     */
    private boolean updateNoteBook(Note note, String book_cid) {
        if (note == null) {
            return false;
        }
        synchronized (this) {
            SQLiteDatabase db = this.dbManager.getWritableDatabase();
            String cid = note.getCid();
            ContentValues values = new ContentValues();
            values.put("notebook_local_id", book_cid);
            String where = "local_id in (" + DatabaseUtils.sqlEscapeString(String.valueOf(cid)) + ")";
            int affectLine;
            if (!(db instanceof SQLiteDatabase)) {
                affectLine = db.update("note2", values, where, null);
            } else {
                affectLine = NBSSQLiteInstrumentation.update(db, "note2", values, where, null);
            }
            return affectLine > 0;
        }
    }

    /**
     * Notes with edit status 0 are moved together in one update that also sets edit status 4 and
     * action 0; every other note is moved alone through updateNoteBook, keeping its status. The
     * return value reflects only the batched update, and updateNoteBook's results are ignored.
     */
    public boolean moveNotesToBook(List<Note> notes, String notebookId) {
        synchronized (this) {
            if (notes == null || notes.isEmpty()) {
                return true;
            }
            SQLiteDatabase db = this.dbManager.getWritableDatabase();
            StringBuilder ids = new StringBuilder();
            ids.append("local_id").append(" in (");
            for (int i = 0; i < notes.size(); i++) {
                Note note = notes.get(i);
                if (note.getEditStatus() == 0) {
                    ids.append(DatabaseUtils.sqlEscapeString(String.valueOf(note.getCid())));
                    // A comma follows each batched id unless it sits at the last list index, so a
                    // trailing comma remains when the last note is not batched. Example: A(0),
                    // B(0), C(2) gives "local_id in ('A','B'," and the check below trims it to
                    // "('A','B')".
                    if (i != notes.size() - 1) {
                        ids.append(",");
                    }
                    continue;
                }
                updateNoteBook(note, notebookId);
            }
            if (ids.lastIndexOf(",") == ids.length() - 1) {
                ids.deleteCharAt(ids.length() - 1);
            }
            ids.append(")");
            ContentValues values = new ContentValues();
            values.put("notebook_local_id", notebookId);
            values.put("edit_status", 4);
            values.put("action", 0);
            String where = ids.toString();
            int affectLine;
            if (!(db instanceof SQLiteDatabase)) {
                affectLine = db.update("note2", values, where, null);
            } else {
                affectLine = NBSSQLiteInstrumentation.update(db, "note2", values, where, null);
            }
            return affectLine > 0;
        }
    }


    /**
     * Builds an IN list of quoted cids, keeps rows of the current uid and returns them newest
     * first, without parsed attachments; ids not in the table are simply missing from the result.
     */
    public List<Note> listByLocalIds(List<String> ids) {
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(ids.get(i))));
            if (i < ids.size() - 1) {
                builder.append(",");
            }
        }
        String selection = "local_id in (" +
                builder.toString() + ") and user_id =?";
        String[] selectArgs = new String[]{AccountManager.getInstance().getAccount().getUid()};
        String order = "update_time desc";
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("note2", null, selection, selectArgs, null, null, order);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "note2", null, selection, selectArgs, null, null, order);
        }
        return query(cursor, noteListMapper);
    }

    /**
     * Same as saveNoteToBook with no thread_info in history.
     */
    public boolean saveNoteDefault(Note note) {
        return saveNoteToBook(note, null);
    }

    /**
     * Routes a cid found by exist, which ignores user_id, to a user save and an unknown cid to
     * insertNewNote. A cid stored only under another uid makes getNote inside saveNoteWithThread
     * return null, so the call returns false.
     */
    public boolean saveNoteToBook(Note note, String thread_info) {
        synchronized (this) {
            if (exist(note.getCid())) {
                return saveNoteWithThread(note, true, thread_info);
            } else {
                return insertNewNote(note, thread_info);
            }
        }
    }

    /**
     * Prunes note_his by age on each history write. Example: an oldest row 13 days old is past the
     * 12-day limit (1,036,800,000 ms), so rows older than 10 days (864,000,000 ms) are deleted; an
     * oldest row 11 days old leaves the table untouched.
     */
    private void cleanNoteHis(SQLiteDatabase db) {
        long time = 0;
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery("select min(update_time) from note_his", null);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select min(update_time) from note_his", null);
        }
        if (cursor.moveToNext()) {
            time = cursor.getLong(0);
        }
        cursor.close();
        // A non-positive minimum means there is nothing dated to prune.
        if (time <= 0) {
            return;
        }
        if (time < System.currentTimeMillis() - 12 * 24 * 60 * 60 * 1000L) {  //最早记录超过12天时，删除10天前的历史

            // The cut-off is a long built into the SQL text rather than a bound argument, so it
            // needs no quoting.
            String where = "update_time<" + (System.currentTimeMillis() - 10 * 24 * 60 * 60 * 1000l);
            if (!(db instanceof SQLiteDatabase)) {
                db.delete("note_his", where, null);
            } else {
                NBSSQLiteInstrumentation.delete(db, "note_his", where, null);
            }
        }
    }

    /**
     * Prunes old history first, then stores a full snapshot of the note's columns plus
     * version_code, the current time as update_time, and thread_info; the insert result is
     * returned, but no caller here reads it.
     */
    private boolean saveNoteHis(SQLiteDatabase db, Note note, String thread_info) {
        cleanNoteHis(db);
        ContentValues his = toContentValues(note, false);
        his.put("version_code", note.getVersion());
        his.put("update_time", System.currentTimeMillis());
        his.put("thread_info", thread_info);
        long rowId = 0;
        if (!(db instanceof SQLiteDatabase)) {
            rowId = db.insert("note_his", null, his);
        } else {
            rowId = NBSSQLiteInstrumentation.insert(db, "note_his", null, his);
        }
        return rowId > 0;
    }

    /**
     * Shorthand that includes content, title and attachment.
     */
    private ContentValues toContentValues(Note note, boolean addVersionCode) {
        return buildContentValues(note, addVersionCode, true);
    }

    /**
     * Maps a Note to columns: writeCode controls whether content, title and the encoded attachment
     * are included, and addVersionCode whether version_code is. It also fills the note's
     * attachTitles as a side effect.
     */
    private ContentValues buildContentValues(Note note, boolean addVersionCode, boolean writeCode) {
        ContentValues values = new ContentValues();
        values.put("notebook_local_id", note.getNotebookCid());
        if (writeCode) {
            values.put("content", note.getContent());
            values.put("title", note.getTitle());
            String atts = note.getAttachments();
            // Empty or null attachments are stored as they are; others are encoded, and if
            // encoding throws the plain text is stored and later run through the mappers' decode.
            if (!TextUtils.isEmpty(atts)) {
                try {
                    atts = AttachmentCodec.encode(atts);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            values.put("attachment", atts);
        }
        //初始化attach
        List<Attachment> attachObj = note.getAttachment();
        // attachTitles is derived only when the note has parsed attachments and no titles yet:
        // each non-empty title goes into a JSON array string, so two titles give a two-item array.
        // A stored value is never recomputed, and the note object itself is changed before the put
        // below reads it back.
        if(attachObj!=null && !attachObj.isEmpty()){
            if(TextUtils.isEmpty(note.getAttachTitles())){
                JSONArray array = new JSONArray();
                for(Attachment attachment:attachObj){
                    String title = AttachmentTitleHelper.getTitle(attachment);
                    if(!TextUtils.isEmpty(title)){
                        array.put(title);
                    }
                }
                if(array.length()>0){
                    note.setAttachTitles(NBSJSONArrayInstrumentation.toString(array));
                }
            }
        }


        values.put("local_id", note.getCid());
        values.put("edit_status", note.getEditStatus());
        values.put("stick", note.getTop());
        values.put("type", note.getType());
        // user_id comes from the current account, not from the note, so each save files the row
        // under the signed-in uid.
        values.put("user_id", AccountManager.getInstance().getAccount().getUid());
        values.put("create_time", note.getCreateTime());
        values.put("update_time", note.getUpdateTime());
        // Stored as text; the mappers parse it back with Double.parseDouble.
        values.put("sort", String.valueOf(note.getSort()));
        values.put("temp_attachment", note.getTempAttachment_str());
        values.put("relation_id", note.getRelationId());
        values.put("tag", note.getTag());
        values.put("is_rtf", note.getIsRtf());
        values.put("action", note.getAction());
        values.put("transInfo", note.getTransInfo());
        values.put("editor_data_id", note.getEditorId());
        if (addVersionCode) {
            values.put("version_code", note.getVersion());
        }
        values.put("is_normal_save", note.getIsNormalSave());
        values.put("resourcesType", note.getResourcesType());
        values.put("resourcesId", note.getResourcesId());
        values.put("extension", note.getExtension());

        values.put("category", note.getCategory());
        values.put("attachTitles",note.getAttachTitles());
        return values;
    }

    /**
     * Removes the note's editor data first, then the row for its cid; rows in note_his are left.
     * Returns false when no row matched.
     */
    public boolean deleteNote(Note note) {
        synchronized (this) {
            SQLiteDatabase db = this.dbManager.getReadableDatabase();
            if (!TextUtils.isEmpty(note.getEditorId())) {
                EditorDataDao.getInstance(context).deleteById(note.getEditorId());
            }
            String where = localIdWhere();
            String[] args = {note.getCid()};
            int ret = 0;
            if (!(db instanceof SQLiteDatabase)) {
                ret = db.delete("note2", where, args);
            } else {
                ret = NBSSQLiteInstrumentation.delete(db, "note2", where, args);
            }
            return ret > 0;
        }
    }

    /**
     * Reloads the note for the current account and applies the same rules as saveEditStatus to the
     * stored copy; a missing note returns false.
     */
    public boolean markNoteEdited(String note_local_id) {
        Note note = getNote(note_local_id);
        if (note == null) {
            return false;
        }
        if (note.getEditStatus() == 5) {
            return deleteNote(note);
        }
        if (note.getEditStatus() == 3) {
            // The limit counts characters of the decoded attachment text: a status-3 note with
            // 70,000 characters is deleted, while one with 65,535 is kept and marked.
            if (!TextUtils.isEmpty(note.getAttachments()) && note.getAttachments().length() > 65535) {
                return deleteNote(note);
            }
        }
        note.setEditStatus(2);
        return updateEditStatus(note);
    }

    /**
     * Reassigns rows stored with an empty-string user_id to the current uid; rows whose user_id is
     * NULL do not match = ''. Does nothing while the uid is empty or null.
     */
    public void fixUserIds(){
        String uid = AccountManager.getInstance().getAccount().getUid();
        if(TextUtils.isEmpty(uid)){
            return;
        }
        SQLiteDatabase db = this.dbManager.getWritableDatabase();
        String sql = "update note2 set user_id=? where user_id= ?";
        String[] args = {uid,""};
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql,args);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql, args);
        }
    }

    /**
     * Status 5 deletes the note; status 3 deletes it only when its attachment text exceeds 65535
     * characters; otherwise the status becomes 2 and only that column is written. Works on the
     * given object without reloading it.
     */
    public boolean saveEditStatus(Note note) {
        if (note.getEditStatus() == 5) {
            return deleteNote(note);
        }
        if (note.getEditStatus() == 3) {
            if (!TextUtils.isEmpty(note.getAttachments()) && note.getAttachments().length() > 65535) {
                return deleteNote(note);
            }
        }
        note.setEditStatus(2);
        return updateEditStatus(note);
    }

    /**
     * A null handle fails and a null note succeeds. After the first image fails, the loop goes on
     * but skips saveNoteImage for the rest, so the result is false and later images are not
     * written.
     */
    public boolean saveNoteImages(Note note, SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        if (note == null) {
            return true;
        }
        boolean ok = true;
        List<NoteImage> imgs = note.getImgs();
        if (imgs != null) {
            for (NoteImage image : imgs) {
                if (ok) {
                    ok = saveNoteImage(image, db);
                }
            }
        }
        return ok;
    }

    /**
     * The keyword is wrapped in % for LIKE, so % or _ inside it act as wildcards, and a null
     * keyword searches for the text "null". Statuses 2 and 5 are excluded and only the current
     * uid's notes match, newest first.
     */
    public List<Note> searchNotes(String keyword) {
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        String likeStr = "%" + keyword + "%";
        String selection = "(title like ? or content like ? ) and edit_status != ? and edit_status != ? and user_id =?";
        String[] selectArgs = {
                likeStr, likeStr,
                "2",
                "5",
                AccountManager.getInstance().getAccount().getUid()
        };
        String order = "update_time desc";
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("note2", null, selection, selectArgs, null, null, order);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "note2", null, selection, selectArgs, null, null, order);
        }
        return query(cursor, noteListMapper);
    }

    /**
     * Same filters as searchNotes plus a notebook limit; a null notebook limits results to notes
     * with a NULL or empty notebook id rather than all notebooks.
     */
    public List<Note> searchNotesInBook(String keyword, NoteBook notebook) {
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        String likeStr = "%" + keyword + "%";
        String selection = "(title like ? or content like ? ) and edit_status != ? and edit_status != ? and user_id =?";
        if (notebook != null) {
            selection += " and notebook_local_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(notebook.getCid()));
        } else {
            selection += " and (notebook_local_id is null or notebook_local_id = '')";
        }
        String[] selectArgs = {
                likeStr, likeStr,
                "2",
                "5",
                AccountManager.getInstance().getAccount().getUid()
        };
        String order = "update_time desc";
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("note2", null, selection, selectArgs, null, null, order);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "note2", null, selection, selectArgs, null, null, order);
        }
        return query(cursor, noteListMapper);
    }


    /**
     * Also matches attachTitles, the JSON title list built in buildContentValues; here a null
     * notebook means no notebook filter at all, unlike searchNotesInBook.
     */
    public List<Note> searchNotesByKeyword(String keyword, NoteBook notebook) {
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        String likeStr = "%" + keyword + "%";
        String selection = "(title like ? or content like ?  or attachTitles like ? ) and edit_status != ? and edit_status != ? and user_id =?";
        if (notebook != null) {
            selection += " and notebook_local_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(notebook.getCid()));
        }
        String[] selectArgs = {
                likeStr, likeStr,likeStr,
                "2",
                "5",
                AccountManager.getInstance().getAccount().getUid()
        };
        String order = "update_time desc";
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("note2", null, selection, selectArgs, null, null, order);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "note2", null, selection, selectArgs, null, null, order);
        }
        return query(cursor, noteListMapper);
    }

    /**
     * Every row of the current uid, whatever its edit status, newest first.
     */
    public List<Note> listUserNotes() {
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        String selection = "user_id =?";
        String[] selectArgs = {AccountManager.getInstance().getAccount().getUid()};
        String order = "update_time desc";
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("note2", null, selection, selectArgs, null, null, order);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "note2", null, selection, selectArgs, null, null, order);
        }
        return query(cursor, noteListMapper);
    }

    /**
     * An empty id falls back to the unassigned list. The query matches on notebook id and status
     * only, not on user_id.
     */
    public List<Note> listByNotebook(String notebook_id) {
        if (TextUtils.isEmpty(notebook_id)) {
            return listUnassignedNotes();
        }
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        String selection = "notebook_local_id =?  and edit_status != ? and edit_status != ?";
        String[] selectArgs = {
                notebook_id, "2", "5"
        };
        String order = "update_time desc";
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("note2", null, selection, selectArgs, null, null, order);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "note2", null, selection, selectArgs, null, null, order);
        }
        List<Note> list = query(cursor, noteListMapper);
        // Collections.sort reorders by Note's natural ordering; because that sort is stable, the
        // update_time order from SQL only decides ties.
        Collections.sort(list);
        return list;
    }

    /**
     * Current uid's notes minus statuses 2 and 5, newest first, kept in SQL order with no re-sort.
     */
    public List<Note> listActiveUserNotes() {
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        String selection = "user_id =? and edit_status != ? and edit_status != ?";
        String[] selectArgs = {
                AccountManager.getInstance().getAccount().getUid(),
                "2", "5"
        };

        String order = "update_time desc";
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("note2", null, selection, selectArgs, null, null, order);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "note2", null, selection, selectArgs, null, null, order);
        }
        return query(cursor, noteListMapper);
    }

    /**
     * Notes with a NULL or empty notebook id for the current uid, minus statuses 2 and 5, then
     * re-sorted by Note's natural order.
     */
    public List<Note> listUnassignedNotes() {
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        String selection = "(notebook_local_id is null or notebook_local_id='' )and edit_status != ? and edit_status != ? and user_id =?";

        String[] selectArgs = {
                "2", "5", AccountManager.getInstance().getAccount().getUid()
        };

        String order = "update_time desc";
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("note2", null, selection, selectArgs, null, null, order);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "note2", null, selection, selectArgs, null, null, order);
        }
        List<Note> list = query(cursor, noteListMapper);
        Collections.sort(list);
        return list;
    }

    /**
     * Selects notes with any status other than 0 and 5, plus status-0 notes whose picture_uploaded
     * is 0, so status 2 appears here though the list views drop it. Attachments arrive parsed by
     * the detail mapper, but editor data is not loaded, unlike getNote.
     */
    public List<Note> listPendingNotes() {
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        String selection = "((edit_status != ? and edit_status != ?) or (edit_status = ? and picture_uploaded = ?)) and user_id =?";
        String[] selectArgs = {
                "0", "5",
                "0", "0", AccountManager.getInstance().getAccount().getUid()
        };
        String order = "update_time desc";
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("note2", null, selection, selectArgs, null, null, order);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "note2", null, selection, selectArgs, null, null, order);
        }
        List<Note> list = query(cursor, noteDetailMapper);
        Collections.sort(list);
        return list;
    }

    /**
     * Counts the current uid's rows excluding only status 5, so status-2 notes are counted
     * although listActiveUserNotes omits them.
     */
    public int countUserNotes() {
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        String sql = "select count(1) from note2 where user_id =? and edit_status != ?";
        String[] selectArgs = {
                AccountManager.getInstance().getAccount().getUid(), "5"
        };
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, selectArgs);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectArgs);
        }
        int i = 0;
        // A cursor with no row leaves the count at 0.
        if (cursor != null && cursor.moveToNext()) {
            i = cursor.getInt(0);
        }
        cursor.close();
        return i;
    }

    /**
     * Matches edit status alone across all accounts, since there is no user_id clause, and maps
     * rows with noteMapper.
     */
    public List<Note> listByEditStatus(int editStatus) {
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        String[] selectArgs = {"" + editStatus};
        String order = "update_time desc";
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("note2", null, "edit_status = ?", selectArgs, null, null, order);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "note2", null, "edit_status = ?", selectArgs, null, null, order);
        }
        return query(cursor, noteMapper);
    }

    /**
     * Has no body, so no resource is released here.
     */
    public void close() {
    }
}
