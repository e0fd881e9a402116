/*
 * Keeps EditorData records in the EditorData SQLite table through the database manager and helpers
 * inherited from NoteDbHolder, with a shared instance bound to the application context. Reads
 * rebuild objects through cursorMapper and writes flatten them through toContentValues, so both
 * must name the same columns; the image list is stored as a Gson JSON string. save picks update or
 * insert by checking whether the id already has a row, and inserts and updates stamp millisecond
 * timestamps.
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

public class EditorDataDao extends NoteDbHolder {

    public static EditorDataDao sInstance;

    /**
     * Rebuilds one row as an EditorData; img_list is parsed back into an ArrayList of String, and
     * the text "null" that toJson writes for a null list reads back as null.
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

    public EditorDataDao(Context context) {
        super(context);
    }

    /**
     * Creates the shared instance on first call under the class lock and keeps only the
     * application context in the static field.
     */
    public static synchronized EditorDataDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EditorDataDao(context.getApplicationContext());
        }
        return sInstance;
    }

    public List<EditorData> getAll() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        return query(db.query(EditorDataTable.TABLE_NAME, null, null, null, null, null, null), cursorMapper);
    }

    public EditorData getById(String id) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        return get(db.query(EditorDataTable.TABLE_NAME, null, getIdWhereClause(),
                new String[]{id}, null, null, null), cursorMapper);
    }

    public boolean insert(EditorData item) {
        synchronized (this) {
            long nId = -1;
            try {
                SQLiteDatabase db = dbManager.getWritableDatabase();
                ContentValues contentValues = toContentValues(item);
                // Both timestamps get the same millisecond value here; update later refreshes only
                // update_time.
                long currentTime = System.currentTimeMillis();
                contentValues.put(EditorDataTable.CREATE_TIME, currentTime);
                contentValues.put(EditorDataTable.UPDATE_TIME, currentTime);
                nId = db.insertOrThrow(EditorDataTable.TABLE_NAME, null, contentValues);
            } catch (SQLiteException e) {
                Logger2.createFileLogBuilder().setTextLog("----SqliteEditorDataDao-----insert===" + e.getMessage()).write();
            }
            return nId > 0 ? true : false;
        }
    }

    /**
     * Rewrites the content columns of the row whose id equals item.getId() and refreshes
     * update_time; create_time survives because toContentValues never writes it. nId holds the
     * affected-row count, so an unknown id gives false.
     */
    public boolean update(EditorData item) {
        synchronized (this) {
            long nId = -1;
            SQLiteDatabase db = dbManager.getWritableDatabase();
            ContentValues contentValues = toContentValues(item);
            long currentTime = System.currentTimeMillis();
            contentValues.put(EditorDataTable.UPDATE_TIME, currentTime);
            try {
                nId = db.update(EditorDataTable.TABLE_NAME, contentValues, getIdWhereClause(), new String[]{item.getId()});
            } catch (Exception e) {
                Logger2.createFileLogBuilder().setTextLog("----SqliteEditorDataDao-----update===" + e.getMessage()).write();
            }
            return nId > 0 ? true : false;
        }
    }

    /**
     * A null item gives false, an id that already has a row is updated, and anything else is
     * inserted, including an empty or null id, which exist rejects. insert and update reenter this
     * same lock, so no other locked write runs between the check and the write.
     */
    public boolean save(EditorData item) {
        synchronized (this) {
            if (item == null) {
                return false;
            }
            if (exist(item.getId())) {
                return update(item);
            } else {
                return insert(item);
            }
        }
    }

    // 删除全部
    public boolean deleteAll() {
        // Returns true even when the table was already empty, because the deleted-row count is
        // ignored.
        synchronized (this) {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            db.delete(EditorDataTable.TABLE_NAME, null, null);
            return true;
        }
    }

    /**
     * True only when at least one row with this id was deleted.
     */
    public boolean deleteById(String id) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.delete(EditorDataTable.TABLE_NAME,
                getIdWhereClause(), new String[]{id}) > 0 ? true : false;
    }

    /**
     * Empty or null ids return false without a query; otherwise the inherited exist helper judges
     * the id query's cursor.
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
        return EditorDataTable.TABLE_NAME;
    }

    /**
     * Covers every column except the two timestamps, which insert and update add themselves; the
     * image list becomes JSON through the shared Gson.
     */
    private ContentValues toContentValues(EditorData data) {
        ContentValues values = new ContentValues();
        values.put(EditorDataTable.ID, data.getId());
        values.put(EditorDataTable.TITLE, data.getTitle());
        values.put(EditorDataTable.CONTENT, data.getContent());
        values.put(EditorDataTable.DESCRIBE, data.getDescribe());
        values.put(EditorDataTable.IMG_LIST, GsonProvider.getGson().toJson(data.getImgList()));
        values.put(EditorDataTable.ATTACHMENT_LIST, data.getAttachmentListStr());
        return values;
    }

    private String getIdWhereClause() {
        return EditorDataTable.ID + " = ?";
    }
}
