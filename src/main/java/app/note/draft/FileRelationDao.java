package app.note.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.mobile.note.bean.FileRelation;

import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.FileDbHolder;

/**
 * Reads and writes file relations (ChatMemberTable) in the file database. A relation is found by
 * its local path, its cloud object id, its crc or its url.
 */
public class FileRelationDao extends FileDbHolder {
    public static final RowMapper<FileRelation> ROW_MAPPER = new AbstractRowMapper<FileRelation>() {

        @Override
        public FileRelation map(Cursor cursor) throws SQLiteException {
            FileRelation relation = new FileRelation();
            relation.setLocalPath(getString(cursor, ChatMemberTable.COLUMN_LOCAL_PATH));
            relation.setUrl(getString(cursor, ChatMemberTable.COLUMN_URL));
            relation.setCrc(getString(cursor, ChatMemberTable.COLUMN_CRC));
            relation.setSuffix(getString(cursor, ChatMemberTable.COLUMN_SUFFIX));
            relation.setObjectid(getString(cursor, ChatMemberTable.COLUMN_OBJECTID));
            return relation;
        }
    };

    public static FileRelationDao instance;

    /**
     * One shared instance per process, built from the application context.
     */
    public static synchronized FileRelationDao getInstance(Context context) {
        if (instance == null) {
            instance = new FileRelationDao(context.getApplicationContext());
        }
        return instance;
    }

    public FileRelationDao(Context context) {
        super(context);
    }

    private ContentValues toContentValues(FileRelation relation) {
        ContentValues values = new ContentValues();
        values.put(ChatMemberTable.COLUMN_LOCAL_PATH, relation.getLocalPath());
        values.put(ChatMemberTable.COLUMN_URL, relation.getUrl());
        values.put(ChatMemberTable.COLUMN_CRC, relation.getCrc());
        values.put(ChatMemberTable.COLUMN_SUFFIX, relation.getSuffix());
        values.put(ChatMemberTable.COLUMN_OBJECTID, relation.getObjectid());
        return values;
    }

    /**
     * The first row whose column equals the value, or null when there is none or the value is
     * empty.
     */
    private FileRelation findBy(String column, String value) {
        if (TextUtils.isEmpty(value)) return null;
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(ChatMemberTable.TABLE_NAME, null, column + " = ?", new String[]{value}, null, null, null);
        return get(cursor, ROW_MAPPER);
    }

    /**
     * Writes the relation over every row whose column equals the value; true if a row changed.
     */
    private boolean updateBy(String column, String value, FileRelation relation) {
        if (TextUtils.isEmpty(value)) return false;
        SQLiteDatabase db = dbManager.getWritableDatabase();
        int updated = db.update(ChatMemberTable.TABLE_NAME, toContentValues(relation), column + " = ?", new String[]{value});
        return updated > 0;
    }

    public FileRelation getByPath(String localPath) {
        return findBy(ChatMemberTable.COLUMN_LOCAL_PATH, localPath);
    }

    public FileRelation findByObjectId(String objectId) {
        return findBy(ChatMemberTable.COLUMN_OBJECTID, objectId);
    }

    public FileRelation findByCrc(String crc) {
        return findBy(ChatMemberTable.COLUMN_CRC, crc);
    }

    public FileRelation findByUrl(String url) {
        return findBy(ChatMemberTable.COLUMN_URL, url);
    }

    public boolean updateByObjectId(FileRelation relation) {
        return updateBy(ChatMemberTable.COLUMN_OBJECTID, relation.getObjectid(), relation);
    }

    public boolean updateByCrc(FileRelation relation) {
        return updateBy(ChatMemberTable.COLUMN_CRC, relation.getCrc(), relation);
    }

    public boolean updateByUrl(FileRelation relation) {
        return updateBy(ChatMemberTable.COLUMN_URL, relation.getUrl(), relation);
    }

    public boolean insert(FileRelation relation) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        long newId = db.insert(ChatMemberTable.TABLE_NAME, null, toContentValues(relation));
        return newId > 0;
    }

    /**
     * Updates the row of the relation's local path, or inserts the relation when there is none.
     */
    public synchronized boolean save(FileRelation relation) {
        if (updateBy(ChatMemberTable.COLUMN_LOCAL_PATH, relation.getLocalPath(), relation)) {
            return true;
        }
        return insert(relation);
    }
}
