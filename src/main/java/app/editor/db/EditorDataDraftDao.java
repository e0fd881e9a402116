/*
 * Keeps EditorData drafts in the separate EditorDataDraft table, which has the same columns,
 * following the same flow as the main DAO: cursorMapper reads rows, toContentValues writes them,
 * save upserts by id, and inserts and updates stamp millisecond timestamps. Error handling
 * differs: only the insert call itself is guarded, and update lets SQLite exceptions reach the
 * caller.
 */
package app.editor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.mobile.editor.bean.EditorData;
import com.google.gson.reflect.TypeToken;

import app.cache.store.Logger2;
import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.NoteDbHolder;
import app.imaging.GsonProvider;

import java.util.ArrayList;
import java.util.List;

public class EditorDataDraftDao extends NoteDbHolder {

    public static EditorDataDraftDao sInstance;

    /**
     * Rebuilds one draft row; img_list JSON becomes an ArrayList of String, and a stored "null"
     * becomes a null list.
     */
    public static final RowMapper<EditorData> cursorMapper = new AbstractRowMapper<EditorData>() {
        @Override
        public EditorData mapRow(Cursor cursor) throws SQLiteException {
            EditorData data = new EditorData();
            data.setId(getString(cursor, EditorDataTable.ID));
            data.setTitle(getString(cursor, EditorDataTable.TITLE));
            data.setContent(getString(cursor, EditorDataTable.CONTENT));
            data.setDescribe(getString(cursor, EditorDataTable.DESCRIBE));
            data.setImgList(GsonProvider.getGson().fromJson(getString(cursor, EditorDataTable.IMG_LIST),
                    new TypeToken<ArrayList<String>>() {
                    }.getType()));
            data.setAttachmentListStr(getString(cursor, EditorDataTable.ATTACHMENT_LIST));
            return data;
        }
    };

    public EditorDataDraftDao(Context context) {
        super(context);
    }

    /**
     * Lazily creates the shared draft DAO under the class lock, holding only the application
     * context.
     */
    public static synchronized EditorDataDraftDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EditorDataDraftDao(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Returns every draft in no defined order, since no orderBy is given.
     */
    public List<EditorData> getAll() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        return query(db.query(EditorDataDraftTable.DRAFT_TABLE_NAME, null, null, null, null, null, null),
                cursorMapper);
    }

    /**
     * Returns the draft with this exact id, mapped by the inherited get helper.
     */
    public EditorData getById(String id) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        return get(db.query(EditorDataDraftTable.DRAFT_TABLE_NAME, null, getIdWhereClause(),
                new String[]{id}, null, null, null), cursorMapper);
    }

    public boolean insert(EditorData item) {
        synchronized (this) {
            // The writable database is opened before the try, so only a SQLiteException thrown by
            // insertOrThrow is logged and turned into false.
            long nId = -1;
            SQLiteDatabase db = dbManager.getWritableDatabase();
            ContentValues contentValues = toContentValues(item);
            long currentTime = System.currentTimeMillis();
            contentValues.put(EditorDataDraftTable.CREATE_TIME, currentTime);
            contentValues.put(EditorDataDraftTable.UPDATE_TIME, currentTime);
            try {
                nId = db.insertOrThrow(EditorDataDraftTable.DRAFT_TABLE_NAME, null, contentValues);
            } catch (SQLiteException e) {
                Logger2.createFileLogBuilder().setTextLog("----SqliteEditorDataDraftDao-----insert===" + e.getMessage()).write();
            }
            return nId > 0 ? true : false;
        }
    }

    /**
     * Rewrites the content columns of the matching draft and refreshes update_time, while
     * create_time stays as inserted; SQLite errors are not caught here. Returns true only when a
     * row changed.
     */
    public boolean update(EditorData item) {
        synchronized (this) {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            ContentValues contentValues = toContentValues(item);
            long currentTime = System.currentTimeMillis();
            contentValues.put(EditorDataDraftTable.UPDATE_TIME, currentTime);
            long i = db.update(EditorDataDraftTable.DRAFT_TABLE_NAME, contentValues, getIdWhereClause(), new String[]{item.getId()});
            return i > 0 ? true : false;
        }
    }

    /**
     * A null item gives false; an existing id is updated, and anything else, including an empty or
     * null id, is inserted. The lock is reentrant, so insert and update take it again inside.
     */
    public boolean save(EditorData item) {
        synchronized (this) {
            if (item == null) return false;
            if (exist(item.getId())) {
                return update(item);
            } else {
                return insert(item);
            }
        }
    }

    // 删除全部
    public boolean deleteAll() {
        // Reports true whether or not any drafts were deleted.
        synchronized (this) {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            db.delete(EditorDataDraftTable.DRAFT_TABLE_NAME, null, null);
            return true;
        }
    }

    /**
     * True only when a draft with this id was deleted.
     */
    public boolean deleteById(String id) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.delete(EditorDataDraftTable.DRAFT_TABLE_NAME,
                        getIdWhereClause(), new String[]{id}) > 0 ? true
                : false;
    }

    /**
     * Empty or null ids return false without a query.
     */
    public boolean exist(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase db = dbManager.getReadableDatabase();
        return exist(db.query(getTableName(), null,
                getIdWhereClause(),
                new String[]{id}, null, null, null));
    }

    private String getTableName() {
        return EditorDataDraftTable.DRAFT_TABLE_NAME;
    }

    /**
     * Every column but the timestamps; the image list is stored as a JSON string, "null" when the
     * list is null.
     */
    private ContentValues toContentValues(EditorData data) {
        ContentValues values = new ContentValues();
        values.put(EditorDataDraftTable.ID, data.getId());
        values.put(EditorDataDraftTable.TITLE, data.getTitle());
        values.put(EditorDataDraftTable.CONTENT, data.getContent());
        values.put(EditorDataDraftTable.DESCRIBE, data.getDescribe());
        values.put(EditorDataDraftTable.IMG_LIST, GsonProvider.getGson().toJson(data.getImgList()));
        values.put(EditorDataDraftTable.ATTACHMENT_LIST, data.getAttachmentListStr());
        return values;
    }

    private String getIdWhereClause() {
        return EditorDataDraftTable.ID + " = ?";
    }
}
