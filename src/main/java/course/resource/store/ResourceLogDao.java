/*
 * Stores and queries per-user ResourceLog entries. Most operations resolve their table through
 * getTableName, which queries sqlite_master each time. It uses the legacy tb_resource_log while
 * that table exists, and tb_new_resource_log otherwise. queryAll and dropTable name the legacy
 * table directly, and clearNewTable and deleteTemporaryResources the new one. Rows are addressed
 * by user id, category id and resource key through the where-clause builders at the end. top_sign
 * splits entries into untopped (0) and topped (greater than 0), each ordered by order_number. The
 * static mapper turns a cursor row back into a ResourceLog.
 */
package course.resource.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;

import app.database.AbstractRowMapper;
import app.database.DbRegistry;
import app.database.RowMapper;
import app.database2.MainDbHolder;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ResourceLogDao extends MainDbHolder {
    /**
     * Shared instance returned by getInstance, created on the first call with the application
     * context.
     */
    public static ResourceLogDao instance;

    public ResourceLogDao(Context context) {
        super(context);
        // Registers the new table definition with the writable database each time an instance is
        // built, before any method resolves a table name.
        DbRegistry.register(dbManager.getWritableDatabase(), new NewResourceLogTable(), NewResourceLogTable.NEW_TABLE_NAME);
    }

    public static ResourceLogDao getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceLogDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Writes all nine columns, including showInHp; the same values go to whichever table
     * getTableName resolves.
     */
    private ContentValues toContentValues(ResourceLog resource) {
        ContentValues values = new ContentValues();
        values.put(NewResourceLogTable.COL_USER_ID, resource.getUserId());
        values.put(NewResourceLogTable.COL_CATA_ID, resource.getCataid());
        values.put(NewResourceLogTable.COL_RESOURCE_KEY, resource.getKey());
        values.put(NewResourceLogTable.COL_RESOURCE_JSON, resource.getResourceJson());
        values.put(NewResourceLogTable.COL_UPDATE_TIME, resource.getUpdateTime());
        values.put(NewResourceLogTable.COL_TOP_SIGN, resource.getTopSign());
        values.put(NewResourceLogTable.COL_ORDER_NUMBER, resource.getOrderNumber());
        values.put(NewResourceLogTable.COL_RECORD_COUNT, resource.getRecordCount());
        values.put(NewResourceLogTable.COL_SHOW_IN_HP, resource.getShowInHp());
        return values;
    }

    /** 从新表中删除两个固定分类下的资料 */
    public void deleteTemporaryResources() {
        // Two placeholders bound in order to the two category ids below, so rows in either
        // category are removed.
        String whereClause = "cataid = ?  OR cataid = ? ";
        String[] whereArgs = new String[]{"100000024", "100000023"};
        // Always targets the new table, even while getTableName would still resolve to the legacy
        // one.
        SQLiteDatabase db = dbManager.getReadableDatabase();
        if(db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.delete(db, NewResourceLogTable.NEW_TABLE_NAME, whereClause, whereArgs);
        }else {
            db.delete(NewResourceLogTable.NEW_TABLE_NAME, whereClause, whereArgs);
        }
    }

    public List<ResourceLog> queryRecentByUser(String uid) {
        // Newest first by update_time, capped at 200 rows for the given user.
        String sql = String.format("SELECT * FROM %1$s WHERE %2$s ORDER BY update_time DESC LIMIT 200", getTableName(), userWhereClause());
        String[] selectionArgs = new String[]{uid};
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = null;
         if(db instanceof SQLiteDatabase){
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
         }else{
            cursor = db.rawQuery(sql, selectionArgs);
         }
        return query(cursor, mapper);
    }

    public int getMinOrderNumber(String uid, int topSign) {
        // Looks up the row with the smallest order_number among the user's rows that have exactly
        // the given top_sign.
        String sql = String.format("SELECT * FROM %1$s WHERE %2$s ORDER BY order_number ASC LIMIT 1", getTableName(), topWhereClause());
        String[] selectionArgs = new String[]{uid, topSign + ""};

        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = null;
        ResourceLog resource = null;
        try {
            if(db instanceof SQLiteDatabase){
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
            }else{
                cursor = db.rawQuery(sql, selectionArgs);
            }
            if (cursor != null && cursor.moveToNext()) {
                resource = mapper.mapRow(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Example: order numbers 3, 5 and 8 give 2, one below the smallest, so a row saved with it
        // sorts before all of them in ascending order_number. With no matching rows the result is
        // 0.
        if (resource != null) {
            return resource.getOrderNumber() - 1;
        } else {
            return 0;
        }
    }

    public boolean hasLegacyTable() {
        // The name is a constant formatted into the SQL; because of LIMIT 1, a match gives a count
        // of exactly 1 and no match gives 0.
        String sql = String.format("SELECT name FROM sqlite_master where type='table' and name ='%1$s' LIMIT 1", NewResourceLogTable.LEGACY_TABLE_NAME);
        String[] selectionArgs = new String[]{};
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = null;
        if(db instanceof SQLiteDatabase){
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
        }else{
            cursor = db.rawQuery(sql, selectionArgs);
        }
        int rows = cursor.getCount();
        cursor.close();
        return rows == 1;
    }

    /**
     * Returns the first row matching user, category and key, or null; the finally block closes the
     * cursor even if mapping throws.
     */
    public ResourceLog findResource(String uid, String cataid, String key) {
        ResourceLog resource = null;
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = null;
        try {
            String table = getTableName();
            String whereClause = keyWhereClause();
            String[] whereArgs = new String[]{uid, cataid, key};
            if(db instanceof SQLiteDatabase){
                // A null column list selects every column, which the mapper needs because it reads
                // every field by name.
                cursor = NBSSQLiteInstrumentation.query(db, table, null, whereClause, whereArgs, null, null, null);
            }else{
                cursor = db.query(table, null, whereClause, whereArgs, null, null, null);
            }
            if (cursor != null && cursor.moveToNext()) {
                resource = mapper.mapRow(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resource;
    }

    /**
     * Inserts the whole list in one transaction. If any insert throws, the exception is printed
     * and swallowed and setTransactionSuccessful is skipped. endTransaction then rolls every
     * insert back, and the caller gets no signal.
     */
    public void insertAll(List<ResourceLog> resources) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ResourceLog resource : resources) {
                ContentValues values = toContentValues(resource);
                String table = getTableName();
                if (!(db instanceof SQLiteDatabase)) {
                    db.insert(table, null, values);
                } else {
                    NBSSQLiteInstrumentation.insert(db, table, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns only topped entries (top_sign greater than 0), lowest order_number first. A limit of
     * 0 or less adds no LIMIT clause and returns all of them, while limit 5 appends " LIMIT 5".
     */
    public List<ResourceLog> queryTopResources(String uid, int limit) {
        String limitStr = "";
        if (limit > 0) {
            limitStr = " LIMIT " + limit;
        }
        String sql = String.format("SELECT * FROM %1$s WHERE %2$s ORDER BY order_number ASC %3$s", getTableName(), topPositiveWhereClause(), limitStr);
        String[] selectionArgs = new String[]{uid};
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = null;
        if(db instanceof SQLiteDatabase){
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
        }else{
            cursor = db.rawQuery(sql, selectionArgs);
        }
        return query(cursor, mapper);
    }

    /**
     * Keeps the count untopped entries (top_sign 0) with the lowest order_number for the user and
     * removes the rest. It reads those entries, deletes every untopped row, then inserts the kept
     * ones again.
     */
    public void trimToCount(String uid, int count) {
        String tableName = getTableName();
        String rawQuery = String.format("SELECT * FROM %1$s WHERE %2$s ORDER BY order_number ASC", getTableName(), topWhereClause());
        String[] args = new String[]{uid, "0"};
        SQLiteDatabase db = dbManager.getWritableDatabase();
        Cursor cursor = null;
        if(db instanceof SQLiteDatabase){
            cursor = NBSSQLiteInstrumentation.rawQuery(db, rawQuery, args);
        }else{
            cursor = db.rawQuery(rawQuery, args);
        }
        // Nothing to trim when the user already has count or fewer untopped rows; the cursor is
        // closed before returning.
        if (cursor.getCount() <= count) {
            cursor.close();
            return;
        }

        List<ResourceLog> resources = new ArrayList<>();
        int index = 0;
        // Example: seven untopped rows with count 3 collect the three lowest order numbers. All
        // seven are then deleted and those three are inserted again.
        while (cursor.moveToNext() && index < count) {
            resources.add(mapper.mapRow(cursor));
            index += 1;
        }
        cursor.close();

        // Reuses args, so this deletes exactly the user's rows with top_sign 0, the same set the
        // query above read.
        String sql =String.format("DELETE FROM %1$s WHERE %2$s", tableName, topWhereClause());
        if(db instanceof SQLiteDatabase){
            NBSSQLiteInstrumentation.execSQL(db, sql,args);
        }else{
            db.execSQL(sql,args);
        }
        // Re-inserted rows carry the values read from the cursor, so their order_number and other
        // fields are unchanged.
        try {
            db.beginTransaction();
            for (ResourceLog resource : resources) {
                ContentValues values = toContentValues(resource);
                if (!(db instanceof SQLiteDatabase)) {
                    db.insert(tableName, null, values);
                } else {
                    NBSSQLiteInstrumentation.insert(db, tableName, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads every row of the legacy table for all users, lowest order_number first. The query
     * names that table directly, so SQLite reports an error if it does not exist.
     */
    public List<ResourceLog> queryAll() {
        String sql = "SELECT * FROM " + NewResourceLogTable.LEGACY_TABLE_NAME + " ORDER BY order_number ASC";
        String[] selectionArgs = new String[]{};
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = null;
        if(db instanceof SQLiteDatabase){
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
        }else{
            cursor = db.rawQuery(sql, selectionArgs);
        }
        return query(cursor, mapper);
    }

    /**
     * Drops the legacy table; any error, including the table already being gone, is printed and
     * ignored. Once the table is gone, getTableName resolves to the new table.
     */
    public void dropTable() {
        try {
            String sql = "DROP TABLE " + NewResourceLogTable.LEGACY_TABLE_NAME;
            SQLiteDatabase db = dbManager.getReadableDatabase();
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(db, sql);
            } else {
                db.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only untopped entries (top_sign 0), lowest order_number first, with the same limit
     * rule as queryTopResources: 0 or less means no limit.
     */
    public List<ResourceLog> queryUntopped(String uid, int limit) {
        String limitStr = "";
        if (limit > 0) {
            limitStr = " LIMIT " + limit;
        }
        String sql = String.format("SELECT * FROM %1$s WHERE %2$s ORDER BY order_number ASC %3$s", getTableName(), topWhereClause(), limitStr);
        String[] selectionArgs = new String[]{uid, "0"};
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = null;
        if(db instanceof SQLiteDatabase){
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
        }else{
            cursor = db.rawQuery(sql, selectionArgs);
        }
        return query(cursor, mapper);
    }

    /**
     * Returns the new row id from the insert, which SQLiteDatabase reports as -1 when the insert
     * fails.
     */
    public long insert(ResourceLog resource) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues values = toContentValues(resource);
        String table = getTableName();
        if (!(db instanceof SQLiteDatabase)) {
            return db.insert(table, null, values);
        } else {
            return NBSSQLiteInstrumentation.insert(db, table, null, values);
        }
    }

    /**
     * Removes every row of the user, topped or not, and returns the number deleted.
     */
    public int deleteByUser(String uid) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String table = getTableName();
        String whereClause = userWhereClause();
        String[] whereArgs = new String[]{uid};
        if (!(db instanceof SQLiteDatabase)) {
            return db.delete(table, whereClause, whereArgs);
        } else {
            return NBSSQLiteInstrumentation.delete(db, table, whereClause, whereArgs);
        }
    }

    /**
     * Removes only the user's topped rows (top_sign greater than 0) and returns how many were
     * deleted.
     */
    public int deleteTopByUser(String uid) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String table = getTableName();
        String whereClause = topPositiveWhereClause();
        String[] whereArgs = new String[]{uid};
        if (!(db instanceof SQLiteDatabase)) {
            return db.delete(table, whereClause, whereArgs);
        } else {
            return NBSSQLiteInstrumentation.delete(db, table, whereClause, whereArgs);
        }
    }

    /**
     * Deletes each listed entry by user, its category and its key in one transaction. Any
     * Throwable rolls them all back and yields false. An empty list commits nothing and returns
     * true.
     */
    public boolean deleteResources(String uid, List<ResourceLog> list) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ResourceLog resource : list) {
                String table = getTableName();
                String whereClause = keyWhereClause();
                String[] whereArgs = new String[]{uid, resource.getCataid(), resource.getKey()};
                if (!(db instanceof SQLiteDatabase)) {
                    db.delete(table, whereClause, whereArgs);
                } else {
                    NBSSQLiteInstrumentation.delete(db, table, whereClause, whereArgs);
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Deletes every row of the new table for all users, regardless of what getTableName would
     * resolve.
     */
    public void clearNewTable() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = "DELETE FROM " + NewResourceLogTable.NEW_TABLE_NAME;
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /**
     * Deletes the entry for user, category and key; returns the number of rows removed, 0 when
     * none matched.
     */
    public int deleteResource(String uid, String cataid, String key) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String table = getTableName();
        String whereClause = keyWhereClause();
        String[] whereArgs = new String[]{uid, cataid, key};
        if (!(db instanceof SQLiteDatabase)) {
            return db.delete(table, whereClause, whereArgs);
        } else {
            return NBSSQLiteInstrumentation.delete(db, table, whereClause, whereArgs);
        }
    }

    /**
     * Removes the user's untopped rows (top_sign 0) and returns the count.
     */
    public int deleteUntopped(String uid) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String table = getTableName();
        String whereClause = topWhereClause();
        String[] whereArgs = new String[]{uid, "0"};
        if (!(db instanceof SQLiteDatabase)) {
            return db.delete(table, whereClause, whereArgs);
        } else {
            return NBSSQLiteInstrumentation.delete(db, table, whereClause, whereArgs);
        }
    }

    /**
     * Overwrites every column of rows matching the entry's own user id, category and key with its
     * current values. Returns the number of rows changed, which is 0 if the entry was never
     * stored.
     */
    public int updateResource(ResourceLog resource) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues values = toContentValues(resource);
        String table = getTableName();
        String whereClause = keyWhereClause();
        String[] whereArgs = new String[]{resource.getUserId(), resource.getCataid(), resource.getKey()};
        if (!(db instanceof SQLiteDatabase)) {
            return db.update(table, values, whereClause, whereArgs);
        } else {
            return NBSSQLiteInstrumentation.update(db, table, values, whereClause, whereArgs);
        }
    }

    /**
     * Resolved on every call through hasLegacyTable. The legacy table is used for as long as it
     * exists, and the new one as soon as the legacy table is dropped.
     */
    @NonNull
    private String getTableName() {
        return hasLegacyTable() ? NewResourceLogTable.LEGACY_TABLE_NAME : NewResourceLogTable.NEW_TABLE_NAME;
    }

    /**
     * Static, so all instances share it. It reads each column by name and mirrors toContentValues,
     * with update_time read as a long.
     */
    public static final RowMapper<ResourceLog> mapper = new AbstractRowMapper<ResourceLog>() {
        @Override
        public ResourceLog map(Cursor c) throws SQLiteException {
            ResourceLog resourceLog = new ResourceLog();
            resourceLog.setUserId(getString(c, NewResourceLogTable.COL_USER_ID));
            resourceLog.setCataid(getString(c, NewResourceLogTable.COL_CATA_ID));
            resourceLog.setKey(getString(c, NewResourceLogTable.COL_RESOURCE_KEY));
            resourceLog.setResourceJson(getString(c, NewResourceLogTable.COL_RESOURCE_JSON));
            resourceLog.setUpdateTime(getLong(c, NewResourceLogTable.COL_UPDATE_TIME));
            resourceLog.setTopSign(getInt(c, NewResourceLogTable.COL_TOP_SIGN));
            resourceLog.setOrderNumber(getInt(c, NewResourceLogTable.COL_ORDER_NUMBER));
            resourceLog.setRecordCount(getInt(c, NewResourceLogTable.COL_RECORD_COUNT));
            resourceLog.setShowInHp(getInt(c, NewResourceLogTable.COL_SHOW_IN_HP));
            return resourceLog;
        }
    };

    /**
     * In these clause builders, the placeholder count sets the size of the argument array.
     * userWhereClause takes one argument, keyWhereClause three (user, category, key) and
     * topWhereClause two (user, top_sign).
     */
    public String userWhereClause() {
        return NewResourceLogTable.COL_USER_ID + " = ? ";
    }

    public String keyWhereClause() {
        return NewResourceLogTable.COL_USER_ID + " = ? AND " + NewResourceLogTable.COL_CATA_ID + " = ? AND " + NewResourceLogTable.COL_RESOURCE_KEY
                + " = ? ";
    }

    public String topWhereClause() {
        return NewResourceLogTable.COL_USER_ID + " = ? AND " + NewResourceLogTable.COL_TOP_SIGN + " = ? ";
    }

    /**
     * Takes only the user id; the top_sign test is a literal greater-than-zero comparison with no
     * placeholder.
     */
    public String topPositiveWhereClause() {
        return NewResourceLogTable.COL_USER_ID + " = ? AND " + NewResourceLogTable.COL_TOP_SIGN + " > 0 ";
    }
}
