package app.notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.notify.NotifyHistory;

import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.MainDbHolder;

import java.util.List;

/**
 * Recent notice receivers per user, in notify_history: one row per user, receiver id, target type
 * and notify type, holding the receiver as json and when it was last used.
 */
public class NotifyHistoryManager extends MainDbHolder {

    public static final String TABLE_NAME = "notify_history";

    private static final String KEY_WHERE = "userId =? and id =? and targetType =? and notifyType =?";

    public NotifyHistoryManager(Context context) {
        super(context);
    }

    /**
     * The table is not in the main schema list, so it is created here on first use.
     */
    private SQLiteDatabase openDb() {
        SQLiteDatabase db = dbManager.getWritableDb();
        db.execSQL("create table if not exists " + TABLE_NAME + " (userId text, id text, targetType integer,"
                + " json text, updateTime integer, useType integer, notifyType integer)");
        return db;
    }

    /**
     * Every history entry of the user for the notify type, oldest use first.
     */
    public List<NotifyHistory> query(String userId, int notifyType) {
        SQLiteDatabase db = openDb();
        Cursor cursor = db.query(TABLE_NAME, null, "userId =? and notifyType =?",
                new String[]{userId, String.valueOf(notifyType)}, null, null, "updateTime asc");
        return query(cursor, mapper);
    }

    /**
     * The entry for one receiver, or null when it was never used.
     */
    public NotifyHistory query(String userId, String id, int targetType, int notifyType) {
        SQLiteDatabase db = openDb();
        Cursor cursor = db.query(TABLE_NAME, null, KEY_WHERE,
                new String[]{userId, id, String.valueOf(targetType), String.valueOf(notifyType)}, null, null, null);
        return get(cursor, mapper);
    }

    public boolean contains(NotifyHistory history) {
        return query(history.getUserId(), history.getId(), history.getTargetType(), history.getNotifyType()) != null;
    }

    /**
     * Stores the entry, replacing the stored one for the same receiver.
     */
    public boolean save(NotifyHistory history) {
        SQLiteDatabase db = openDb();
        ContentValues cv = new ContentValues();
        cv.put("userId", history.getUserId());
        cv.put("id", history.getId());
        cv.put("targetType", history.getTargetType());
        cv.put("json", history.getJson());
        cv.put("updateTime", history.getUpdateTime());
        cv.put("useType", history.getUseType());
        cv.put("notifyType", history.getNotifyType());
        String[] args = {history.getUserId(), history.getId(), String.valueOf(history.getTargetType()),
                String.valueOf(history.getNotifyType())};
        if (db.update(TABLE_NAME, cv, KEY_WHERE, args) > 0) {
            return true;
        }
        return db.insert(TABLE_NAME, null, cv) > 0;
    }

    public boolean delete(String userId, String id, int targetType, int notifyType) {
        SQLiteDatabase db = openDb();
        return db.delete(TABLE_NAME, KEY_WHERE,
                new String[]{userId, id, String.valueOf(targetType), String.valueOf(notifyType)}) > 0;
    }

    public static final RowMapper<NotifyHistory> mapper = new AbstractRowMapper<NotifyHistory>() {
        @Override
        public NotifyHistory mapRow(Cursor cursor) throws SQLiteException {
            NotifyHistory history = new NotifyHistory();
            history.setUserId(getString(cursor, "userId"));
            history.setId(getString(cursor, "id"));
            history.setTargetType(getInt(cursor, "targetType"));
            history.setJson(getString(cursor, "json"));
            history.setUpdateTime(getLong(cursor, "updateTime"));
            history.setUseType(getInt(cursor, "useType"));
            history.setNotifyType(getInt(cursor, "notifyType"));
            return history;
        }
    };
}
