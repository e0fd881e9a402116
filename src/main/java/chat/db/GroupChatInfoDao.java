/*
 * Stores group chat details in a SQLite table named after GroupChatInfo, using the database
 * manager inherited from ChatDbHolder, with rows looked up by group chat id. toContentValues and
 * groupChatMapper translate between GroupChatInfo and the id, circle_id, circle_name and
 * lc_group_chat_type columns. Rows carry no account uid, so every lookup and delete covers the
 * whole table. saveGroupChat calls exist first and then updates or inserts; write methods
 * synchronize on the singleton instance, while reads do not.
 */
package chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.ChatDbHolder;

import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class GroupChatInfoDao extends ChatDbHolder {

    public static GroupChatInfoDao instance;

    public GroupChatInfoDao(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy singleton that keeps the application context, so no short-lived context is
     * held.
     */
    public static synchronized GroupChatInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new GroupChatInfoDao(context.getApplicationContext());
        }
        return instance;
    }

    private ContentValues toContentValues(GroupChatInfo groupChatInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", groupChatInfo.getGroupChatId());
        contentValues.put("circle_id", groupChatInfo.getCircleId());
        contentValues.put("circle_name", groupChatInfo.getCircleName());
        contentValues.put("lc_group_chat_type", groupChatInfo.getLcGroupChatType());
        return contentValues;
    }

    /**
     * Looks up by group chat id and lets the inherited get build the result from the cursor with
     * groupChatMapper.
     */
    public GroupChatInfo getById(String id) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String tableName = getTableName();
        String whereClause = "id = ?";
        String[] whereArgs = new String[]{id};
        Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, tableName, null, whereClause, whereArgs, null, null, null) : db.query(tableName, null, whereClause, whereArgs, null, null, null);
        return get(cursor, groupChatMapper);
    }

    /**
     * Rewrites all four mapped columns of the row whose id equals getGroupChatId. It returns false
     * when none matches and never inserts.
     */
    public boolean updateGroupChat(GroupChatInfo groupChatInfo) {
        synchronized (this) {
            boolean updated;
            int row;
            SQLiteDatabase db = dbManager.getWritableDatabase();
            ContentValues contentValues = toContentValues(groupChatInfo);
            String tableName = getTableName();
            String whereClause = "id = ?";
            String[] whereArgs = new String[]{groupChatInfo.getGroupChatId()};
            if (db instanceof SQLiteDatabase) {
                row = NBSSQLiteInstrumentation.update(db, tableName, contentValues, whereClause, whereArgs);
            } else {
                row = db.update(tableName, contentValues, whereClause, whereArgs);
            }
            updated = row > 0;
            return updated;
        }
    }

    /**
     * Removes the row with this id and returns true only if a row was actually deleted.
     */
    public boolean delete(String id) {
        boolean deleted;
        synchronized (this) {
            int row;
            SQLiteDatabase db = dbManager.getWritableDatabase();
            String tableName = getTableName();
            String whereClause = "id = ?";
            String[] whereArgs = new String[]{id};
            if (db instanceof SQLiteDatabase) {
                row = NBSSQLiteInstrumentation.delete(db, tableName, whereClause, whereArgs);
            } else {
                row = db.delete(tableName, whereClause, whereArgs);
            }
            deleted = row > 0;
        }
        return deleted;
    }

    /**
     * Overloads the inherited exist(Cursor), which the last line calls. A null or empty id returns
     * false before any query runs.
     */
    public boolean exist(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;

        }

        SQLiteDatabase db = dbManager.getReadableDatabase();
        String tabName = getTableName();
        String selection = "id = ?";
        String[] selectionArgs = new String[]{id};
        Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, tabName, null, selection, selectionArgs, null, null, null) : db.query(tabName, null, selection, selectionArgs, null, null, null);
        return exist(cursor);
    }

    /**
     * Finds a group chat by circle. circleId is bound as a string, even though groupChatMapper
     * reads circle_id back as an int.
     */
    public GroupChatInfo getByCircleId(String circleId) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String tabName = getTableName();
        String selection = "circle_id = ?";
        String[] selectionArgs = new String[]{circleId};
        Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, tabName, null, selection, selectionArgs, null, null, null) : db.query(tabName, null, selection, selectionArgs, null, null, null);
        return get(cursor, groupChatMapper);
    }

    /**
     * Upsert by group chat id. A null or empty id fails exist, so that item goes to
     * insertGroupChat.
     */
    public boolean saveGroupChat(GroupChatInfo groupChatInfo) {
        if (exist(groupChatInfo.getGroupChatId())) {
            return updateGroupChat(groupChatInfo);
        }
        return insertGroupChat(groupChatInfo);
    }

    /**
     * Adds a row without checking for an existing id. The result is true only for a positive row
     * id, since insert returns -1 on failure.
     */
    public boolean insertGroupChat(GroupChatInfo groupChatInfo) {
        boolean inserted;
        synchronized (this) {
            long row;
            SQLiteDatabase db = dbManager.getWritableDatabase();
            ContentValues contentValues = toContentValues(groupChatInfo);
            String nullColumnHack = null;
            String tableName = getTableName();
            if (db instanceof SQLiteDatabase) {
                row = NBSSQLiteInstrumentation.insert(db, tableName, nullColumnHack, contentValues);
            } else {
                row = db.insert(tableName, nullColumnHack, contentValues);
            }
            inserted = row > 0;
        }
        return inserted;
    }

    private String getTableName() {
        return GroupChatInfo.class.getSimpleName();
    }

    /**
     * A null where clause makes delete remove every row in the table. True is returned no matter
     * how many rows were removed.
     */
    public boolean clearAll() {
        synchronized (this) {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.delete(db, getTableName(), null, null);
            } else {
                db.delete(getTableName(), null, null);
            }
            return true;
        }
    }

    /**
     * Maps a cursor row back to a GroupChatInfo by column name, using the typed getters of
     * AbstractRowMapper.
     */
    public static final RowMapper<GroupChatInfo> groupChatMapper = new AbstractRowMapper<GroupChatInfo>() {

        @Override
        public GroupChatInfo mapRow(Cursor cursor) throws SQLiteException {
            GroupChatInfo groupChatInfo = new GroupChatInfo();
            groupChatInfo.setGroupChatId(getString(cursor, "id"));
            groupChatInfo.setCircleId(getInt(cursor, "circle_id"));
            groupChatInfo.setCircleName(getString(cursor, "circle_name"));
            groupChatInfo.setLcGroupChatType(getString(cursor, "lc_group_chat_type"));
            return groupChatInfo;
        }
    };
}
