/*
 * Reads and writes NoteImage rows in the note_imgs table, turning cursors into objects through
 * ROW_MAPPER and objects into column values through toContentValues. The single-object insert and
 * update methods (not insertAll) record the local file's last-modified time in local_file_time
 * when it is still zero. Each single-row getter later compares that stored time with the file on
 * disk, and drops the row when an existing file has changed. saveOrUpdate and refreshFromIds lock
 * the DAO itself, so on the shared getInstance object those two never interleave. The ...WithDb
 * methods run on a database handle the caller passes in, such as one inside a caller's
 * transaction, instead of one taken from dbManager.
 */
package app.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.util2.Logger2;
import app.database.AbstractRowMapper;
import app.database.RowMapper;

import com.elnoren.mobile.note.NoteImage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NoteImageDao extends NoteDbHolder {
    /**
     * Builds one NoteImage from the cursor's current row, reading each column by its name from
     * NoteImageTable, so the column order in the query does not matter.
     */
    public static final RowMapper<NoteImage> ROW_MAPPER = new AbstractRowMapper<NoteImage>(){

        @Override
        public NoteImage map(Cursor cursor) throws SQLiteException {
            NoteImage image = new NoteImage();
            image.setCode(getString(cursor, NoteImageTable.COLUMN_ID));
            image.setImgUrl(getString(cursor, NoteImageTable.COLUMN_IMG_URL));
            image.setLitimg(getString(cursor, NoteImageTable.COLUMN_LITIMG));
            image.setWidth(getInt(cursor, NoteImageTable.COLUMN_WIDTH));
            image.setHeight(getInt(cursor, NoteImageTable.COLUMN_HEIGHT));
            image.setLitWidth(getInt(cursor, NoteImageTable.COLUMN_LIT_WIDTH));
            image.setLitHeight(getInt(cursor, NoteImageTable.COLUMN_LIT_HEIGHT));
            image.setLocalPath(getString(cursor, NoteImageTable.COLUMN_LOCAL_PATH));
            // The flag is stored as an integer: only 1 reads back as true, and 0, NULL or any
            // other value read back as false.
            image.setUploadOriginal(getInt(cursor, NoteImageTable.COLUMN_IS_UPLOAD_ORIGINAL) == 1);
            image.setLocalFileTime(getLong(cursor, NoteImageTable.COLUMN_LOCAL_FILE_TIME));
            return image;
        }
    };

    /**
     * Lazily filled by getInstance. It is public and non-final, so code that assigns it directly
     * bypasses the synchronized check.
     */
    public static NoteImageDao instance;

    /**
     * Holds the application context rather than the caller's, so the shared DAO does not keep an
     * Activity alive. The static lock makes concurrent first calls create only one instance.
     */
    public static synchronized NoteImageDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteImageDao(context.getApplicationContext());
        }
        return instance;
    }

    public NoteImageDao(Context context) {
        super(context);
    }

    private ContentValues toContentValues(NoteImage image) {
        ContentValues values = new ContentValues();
        values.put(NoteImageTable.COLUMN_ID, image.getCode());
        values.put(NoteImageTable.COLUMN_IMG_URL, image.getImgUrl());
        values.put(NoteImageTable.COLUMN_LITIMG, image.getLitimg());
        values.put(NoteImageTable.COLUMN_WIDTH, image.getWidth());
        values.put(NoteImageTable.COLUMN_HEIGHT, image.getHeight());
        values.put(NoteImageTable.COLUMN_LIT_WIDTH, image.getLitWidth());
        values.put(NoteImageTable.COLUMN_LIT_HEIGHT, image.getLitHeight());
        values.put(NoteImageTable.COLUMN_LOCAL_PATH, image.getLocalPath());
        // ContentValues stores a Boolean, which SQLite writes as 1 or 0. This matches the == 1
        // test in ROW_MAPPER.
        values.put(NoteImageTable.COLUMN_IS_UPLOAD_ORIGINAL, image.isUploadOriginal());
        values.put(NoteImageTable.COLUMN_LOCAL_FILE_TIME, image.getLocalFileTime());
        return values;
    }

    /**
     * Looks up each string against both local_path and img_url inside one transaction on the
     * writable database. Strings with no match, or whose row is dropped as stale, are skipped, so
     * the result can be shorter than the input and does not line up with it by index.
     */
    public List<NoteImage> getImagesByUrls(List<String> urls) {
        // Null or empty input gives null, not an empty list. Callers must tell this apart from an
        // empty list, which means nothing matched.
        if (urls == null || urls.isEmpty()) return null;
        List<NoteImage> images = new ArrayList<NoteImage>();
        SQLiteDatabase db = this.dbManager.getWritableDatabase();
        db.beginTransaction();
        try {
        for (String url : urls) {
            NoteImage image = getByUrlOrPath(url, db);
            if (image != null) {
                images.add(image);
            }
        }
        db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        }
        return images;
    }

    public List<NoteImage> getAll() {
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        Cursor cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.query(db,getTableName(), null, null, null, null, null, null):db.query(getTableName(), null, null, null, null, null, null);
        return query(cursor, ROW_MAPPER);
    }

    /**
     * Returns true when at least one row with this id was removed, and false when none matched.
     */
    public boolean deleteById(String id) {
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        int deleted = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.delete(db,getTableName(), getIdWhereClause(), new String[]{id}):db.delete(getTableName(), getIdWhereClause(), new String[]{id});
        return deleted > 0;
    }

    public boolean exist(String id) {
        if (TextUtils.isEmpty(id)) return false;
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        Cursor cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.query(db,getTableName(), null, getIdWhereClause(), new String[]{id}, null, null, null): db.query(getTableName(), null, getIdWhereClause(), new String[]{id}, null, null, null);
        return exist(cursor);
    }

    public boolean update(NoteImage image) {
        SQLiteDatabase db = this.dbManager.getWritableDatabase();
        // Records the baseline file time only while it is still zero and the path names an
        // existing regular file. This changes the caller's object as well as the stored row. A
        // missing file leaves the time at 0, and the getters then skip the staleness check for
        // that row.
        if (image.getLocalFileTime() == 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File file = new File(image.getLocalPath());
            if (file.isFile()) {
                image.setLocalFileTime(file.lastModified());
            }
        }
        ContentValues values = toContentValues(image);
        int updated = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.update(db,getTableName(), values, getIdWhereClause(), new String[]{image.getCode()}):db.update(getTableName(), values, getIdWhereClause(), new String[]{image.getCode()});
        return updated > 0;
    }

    /**
     * Empty ids return null without a query. A row is returned unchanged when it has no path or a
     * zero file time. Otherwise it is deleted and null is returned if the file exists with a
     * different lastModified. For example, a stored time of 1000 against a file now stamped 2000
     * gives null. A deleted file keeps the row.
     */
    public NoteImage getById(String id) {
        if (TextUtils.isEmpty(id)) return null;
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        Cursor cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.query(db,getTableName(), null, getIdWhereClause(), new String[]{id}, null, null, null):db.query(getTableName(), null, getIdWhereClause(), new String[]{id}, null, null, null);
        NoteImage image = get(cursor, ROW_MAPPER);
        if (image == null || image.getLocalFileTime() == 0 || TextUtils.isEmpty(image.getLocalPath())) {
            return image;
        }
        File file = new File(image.getLocalPath());
        if (file.isFile() && file.lastModified() != image.getLocalFileTime()) {
            this.deleteById(image.getCode());
            image = null;
        }
        return image;
    }

    /**
     * Matches the same string against either column. When several rows match, get picks the one
     * the cursor yields, so which row wins is not defined by the query. The same staleness rule as
     * getById applies.
     */
    public NoteImage getByUrlOrPath(String url, SQLiteDatabase db) {
        Cursor cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.query(db,getTableName(), null, "local_path =? or img_url =?", new String[]{url, url}, null, null, null):db.query(getTableName(), null, "local_path =? or img_url =?", new String[]{url, url}, null, null, null);
        NoteImage image = get(cursor, ROW_MAPPER);
        if (image == null || image.getLocalFileTime() == 0 || TextUtils.isEmpty(image.getLocalPath())) {
            return image;
        }
        File file = new File(image.getLocalPath());
        if (file.isFile() && file.lastModified() != image.getLocalFileTime()) {
            this.deleteById(image.getCode());
            image = null;
        }
        return image;
    }


    /**
     * Queries through the given handle, but a stale row is removed by deleteById, which takes its
     * database from dbManager rather than from db.
     */
    public NoteImage getByIdWithDb(String id, SQLiteDatabase db) {
        if (db == null) return null;
        Cursor cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.query(db,getTableName(), null, getIdWhereClause(), new String[]{id}, null, null, null):db.query(getTableName(), null, getIdWhereClause(), new String[]{id}, null, null, null);
        NoteImage image = get(cursor, ROW_MAPPER);
        if (image == null || image.getLocalFileTime() == 0 || TextUtils.isEmpty(image.getLocalPath())) {
            return image;
        }
        File file = new File(image.getLocalPath());
        if (file.isFile() && file.lastModified() != image.getLocalFileTime()) {
            this.deleteById(image.getCode());
            image = null;
        }
        return image;
    }

    /**
     * Matches img_url only, unlike getByUrlOrPath, and applies the same staleness rule as getById.
     */
    public NoteImage getByUrl(String url) {
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        Cursor cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.query(db,getTableName(), null, "img_url =?", new String[]{url}, null, null, null):db.query(getTableName(), null, "img_url =?", new String[]{url}, null, null, null);
        NoteImage image = get(cursor, ROW_MAPPER);
        if (image == null || image.getLocalFileTime() == 0 || TextUtils.isEmpty(image.getLocalPath())) {
            return image;
        }
        File file = new File(image.getLocalPath());
        if (file.isFile() && file.lastModified() != image.getLocalFileTime()) {
            this.deleteById(image.getCode());
            image = null;
        }
        return image;
    }

    /**
     * Fills the caller's objects in place from their stored rows, matched by code, and returns the
     * same list. Objects without a code, without a row, or whose row turns out stale keep their
     * current fields.
     */
    public List<NoteImage> refreshFromIds(List<NoteImage> imgs) {
        synchronized (this) {
            if (imgs == null || imgs.isEmpty()) return  imgs;
        SQLiteDatabase db = dbManager.getReadableDatabase();
        StringBuilder stb = new StringBuilder();
        for (int i = 0; i < imgs.size(); i++) {
            NoteImage image = imgs.get(i);
            if (image != null && !TextUtils.isEmpty(image.getCode())) {
                if (stb.length() > 0) {
                    stb.append(",");
                }
                // Builds a comma-separated list of quoted ids. For example, codes a and o'b give
                // 'a','o''b', and null entries or empty codes are skipped.
                stb.append("'");
                // quotes inside an id are doubled so the id stays a single SQL literal
                stb.append(image.getCode().replace("'", "''"));
                stb.append("'");
            }
        }
        Logger2.info("convertFromMyNote","------getNoteImageByIds------stb====" + stb.toString());
        String whereClause = NoteImageTable.COLUMN_ID + " in (" + stb.toString() + ")" ;
        Cursor cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.query(db,getTableName(), null, whereClause, new String[]{}, null, null, null):db.query(getTableName(), null, whereClause, new String[]{}, null, null, null);
        List<NoteImage> images = query(cursor, ROW_MAPPER);
        // Nothing stored for these ids, so the list comes back untouched.
        if (images == null || images.isEmpty()) {
            return imgs;
        }
        Logger2.info("convertFromMyNote","------getNoteImageByIds------imageList====" + images.size());
        // Walks backwards so that removing the current element cannot shift an element that has
        // not been visited yet.
        for (int i = images.size() - 1; i >= 0; i--) {
            NoteImage image = images.get(i);
            if (image != null && image.getLocalFileTime() != 0 && !TextUtils.isEmpty(image.getLocalPath())) {
                File file = new File(image.getLocalPath());
                if (file.isFile() && file.lastModified() != image.getLocalFileTime()) {
                    Logger2.info("convertFromMyNote","------getNoteImageByIds------file.lastModified() != noteImage.getLocalFileTime()--------");
                    deleteById(image.getCode());
                    images.remove(image);
                    continue;
                }
            }
            // Every caller entry with this code is updated, so duplicates in imgs all receive the
            // same stored values.
            for (NoteImage im : imgs) {
                if (im != null && TextUtils.equals(im.getCode(), image.getCode())) {
                    Logger2.info("convertFromMyNote","------getNoteImageByIds------image----code----" + im.getCode());
                    im.setImgUrl(image.getImgUrl());
                    im.setLocalFileTime(image.getLocalFileTime());
                    im.setHeight(image.getHeight());
                    im.setWidth(image.getWidth());
                    im.setLitWidth(image.getLitWidth());
                    im.setLitHeight(image.getLitHeight());
                    im.setConfig(image.getConfig());
                    im.setImageObject(image.getImageObject());
                    im.setLitimg(image.getLitimg());
                    im.setUploadOriginal(image.isUploadOriginal());
                    im.setPosition(image.getPosition());
                    im.setLocalPath(image.getLocalPath());
                }
            }
        }
        return imgs;
        }
    }

    /**
     * Matches local_path only, with the same staleness rule as getById.
     */
    public NoteImage getByLocalPath(String path) {
        SQLiteDatabase db = this.dbManager.getReadableDatabase();
        Cursor cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.query(db,getTableName(), null, "local_path =?", new String[]{path}, null, null, null):db.query(getTableName(), null, "local_path =?", new String[]{path}, null, null, null);
        NoteImage image = get(cursor, ROW_MAPPER);
        if (image == null || image.getLocalFileTime() == 0 || TextUtils.isEmpty(image.getLocalPath())) {
            return image;
        }
        File file = new File(image.getLocalPath());
        if (file.isFile() && file.lastModified() != image.getLocalFileTime()) {
            this.deleteById(image.getCode());
            image = null;
        }
        return image;
    }

    /**
     * Deletes rows that have no id and share this image's img_url or local_path. With both fields
     * set, the clause becomes id is null and (img_url=? or local_path=?), with the arguments bound
     * in that same order.
     */
    public boolean deleteUnidentified(NoteImage image) {
        List<String> whereArgs = new ArrayList<>();
        List<String> queryParams = new ArrayList<>();
        if (!TextUtils.isEmpty(image.getImgUrl())) {
            whereArgs.add(NoteImageTable.COLUMN_IMG_URL + "=?");
            queryParams.add(image.getImgUrl());
        }
        if (!TextUtils.isEmpty(image.getLocalPath())) {
            whereArgs.add(NoteImageTable.COLUMN_LOCAL_PATH + "=?");
            queryParams.add(image.getLocalPath());
        }
        // With neither field set there is nothing to match, so no delete is run and false is
        // returned.
        if (whereArgs.isEmpty()) return false;
        SQLiteDatabase db = dbManager.getWritableDatabase();
        StringBuilder stb = new StringBuilder();
        stb.append(NoteImageTable.COLUMN_ID);
        stb.append(" is null and ");
        if (whereArgs.size() > 1) {
            stb.append("(");
        }
        for (int i = 0; i < whereArgs.size(); i++) {
            String where = whereArgs.get(i);
            if (i > 0) {
                stb.append(" or ");
            }
            stb.append(where);
        }
        if (whereArgs.size() > 1) {
            stb.append(")");
        }
        return ((db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.delete(db,getTableName(), stb.toString(), queryParams.toArray(new String[]{})):db.delete(getTableName(), stb.toString(),
            queryParams.toArray(new String[]{}))) > 0;
    }

    /**
     * Empties the table and always returns true, whatever number of rows was removed.
     */
    public boolean deleteAll() {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.delete(db, getTableName(), null, null);
        } else {
            db.delete(getTableName(), null, null);
        }
        return true;
    }

    /**
     * An image whose code is already stored is updated. Otherwise, id-less rows for the same URL
     * or path are removed first, so the new row replaces them instead of sitting beside them.
     */
    public boolean saveOrUpdate(NoteImage image) {
        synchronized (this) {
            if (exist(image.getCode())) {
                return update(image);
            } else {
                deleteUnidentified(image);
                return insert(image);
            }
        }
    }

    public boolean saveOrUpdateWithDb(NoteImage image, SQLiteDatabase db) {
        if (db == null) return false;
        // A null code becomes the text null here, which is non-empty, so existIn looks for a row
        // whose id is literally that text.
        if (existIn("" + image.getCode(), db)) {
            return updateWithDb(image, db);
        } else {
            return insertWithDb(image, db);
        }
    }

    public boolean updateWithDb(NoteImage image, SQLiteDatabase db) {
        if (db == null) return false;
        if (image.getLocalFileTime() == 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File file = new File(image.getLocalPath());
            if (file.isFile()) {
                image.setLocalFileTime(file.lastModified());
            }
        }
        ContentValues values = toContentValues(image);
        int updated = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.update(db,getTableName(), values, getIdWhereClause(), new String[]{image.getCode()}):db.update(getTableName(), values, getIdWhereClause(), new String[]{image.getCode()});
        return updated > 0;
    }

    /**
     * Inserts every image in one transaction. The transaction is only marked successful when all
     * inserts succeed, so one failure rolls back the whole batch. Unlike insert, local_file_time
     * is stored exactly as each image carries it.
     */
    public boolean insertAll(List<NoteImage> images) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        boolean ok = true;
        db.beginTransaction();
        try {
        for (NoteImage image : images) {
            ContentValues values = toContentValues(image);
            long newId = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.insert(db,getTableName(), null, values):db.insert(getTableName(), null, values);
            // SQLiteDatabase.insert returns -1 on failure. Any non-positive row id stops the loop.
            if (newId <= 0) {
                ok = false;
                break;
            }
        }
        if (ok) {
            db.setTransactionSuccessful();
        }
        } finally {
        db.endTransaction();
        }
        return ok;
    }

    /**
     * Fills local_file_time the same way update does, then inserts. The result is true only for a
     * positive new row id.
     */
    public boolean insert(NoteImage image) {
        SQLiteDatabase db = this.dbManager.getWritableDatabase();
        if (image.getLocalFileTime() == 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File file = new File(image.getLocalPath());
            if (file.isFile()) {
                image.setLocalFileTime(file.lastModified());
            }
        }
        ContentValues values = toContentValues(image);
        long newId = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.insert(db,getTableName(), null, values):db.insert(getTableName(), null, values);
        return newId > 0;
    }

    /**
     * Same as insert, but writes through the caller's handle, and returns false when none is
     * given.
     */
    public boolean insertWithDb(NoteImage image, SQLiteDatabase db) {
        if (db == null) return false;
        if (image.getLocalFileTime() == 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File file = new File(image.getLocalPath());
            if (file.isFile()) {
                image.setLocalFileTime(file.lastModified());
            }
        }
        ContentValues values = toContentValues(image);
        long newId = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.insert(db,getTableName(), null, values):db.insert(getTableName(), null, values);
        return newId > 0;
    }

    /**
     * Same check as exist, but runs through the given handle so it can take part in the caller's
     * transaction.
     */
    public boolean existIn(String id, SQLiteDatabase db) {
        if (TextUtils.isEmpty(id)) return false;
        Cursor cursor = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.query(db,getTableName(), null, getIdWhereClause(), new String[]{id}, null, null, null): db.query(getTableName(), null, getIdWhereClause(), new String[]{id}, null, null, null);
        return exist(cursor);
    }

    private String getTableName() {
        return NoteImageTable.TABLE_NAME;
    }
    private String getIdWhereClause() {
        return NoteImageTable.COLUMN_ID + " = ?";
    }

}
