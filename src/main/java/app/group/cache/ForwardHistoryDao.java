package app.group.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.group.ForwardHistory;

import app.database.AbstractRowMapper;
import app.database.DbRegistry;
import app.database.RowMapper;
import app.database2.MainDbHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发历史访问类. Pinned rows have topSign 1; within each kind a higher orderNumber is newer and
 * comes first.
 */
public class ForwardHistoryDao extends MainDbHolder {

    public static final RowMapper<ForwardHistory> HISTORY_MAPPER = new AbstractRowMapper<ForwardHistory>() {

        @Override
        public ForwardHistory mapRow(Cursor cursor) throws SQLiteException {
            ForwardHistory item = new ForwardHistory();
            item.setUserId(getString(cursor, ForwardHistoryTable.COLUMN_USER_ID));
            item.setTargetType(getInt(cursor, ForwardHistoryTable.COLUMN_TARGET_TYPE));
            item.setId(getString(cursor, ForwardHistoryTable.COLUMN_ID));
            item.setJson(getString(cursor, ForwardHistoryTable.COLUMN_JSON));
            item.setUpdateTime(getLong(cursor, ForwardHistoryTable.COLUMN_UPDATE_TIME));
            item.setTopSign(getInt(cursor, ForwardHistoryTable.COLUMN_TOP_SIGN));
            item.setOrderNumber(getInt(cursor, ForwardHistoryTable.COLUMN_ORDER_NUMBER));
            return item;
        }
    };

    public ForwardHistoryDao(Context context) {
        super(context);
        // 注册数据表
        DbRegistry.register(dbManager.getWritableDatabase(), new ForwardHistoryTable(), ForwardHistoryTable.TABLE_NAME);
    }

    public ForwardHistory find(String uid, String id, int targetType) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(ForwardHistoryTable.TABLE_NAME, null,
                ForwardHistoryTable.COLUMN_USER_ID + " = ? and " + ForwardHistoryTable.COLUMN_ID + " = ? and "
                        + ForwardHistoryTable.COLUMN_TARGET_TYPE + " = ?",
                new String[]{uid, id, String.valueOf(targetType)}, null, null, null);
        return get(cursor, HISTORY_MAPPER);
    }

    public boolean insert(ForwardHistory history) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.insert(ForwardHistoryTable.TABLE_NAME, null, toContentValues(history)) > 0;
    }

    public int delete(String uid, String id, int targetType) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.delete(ForwardHistoryTable.TABLE_NAME,
                ForwardHistoryTable.COLUMN_USER_ID + " = ? and " + ForwardHistoryTable.COLUMN_ID + " = ? and "
                        + ForwardHistoryTable.COLUMN_TARGET_TYPE + " = ?",
                new String[]{uid, id, String.valueOf(targetType)});
    }

    /**
     * The next order number for an unpinned row of the user (1 when there is none).
     */
    public int getNextOrderNumber(String uid) {
        return maxOrderNumber(uid, 0) + 1;
    }

    /**
     * The next order number for a pinned row of the user (1 when there is none).
     */
    public int getNextTopOrderNumber(String uid) {
        return maxOrderNumber(uid, 1) + 1;
    }

    private int maxOrderNumber(String uid, int topSign) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select max(" + ForwardHistoryTable.COLUMN_ORDER_NUMBER + ") from "
                        + ForwardHistoryTable.TABLE_NAME + " where " + ForwardHistoryTable.COLUMN_USER_ID + " = ? and "
                        + ForwardHistoryTable.COLUMN_TOP_SIGN + " = ?",
                new String[]{uid, String.valueOf(topSign)});
        return queryForInt(cursor);
    }

    /**
     * Keeps the newest count unpinned rows of the user and deletes the older ones.
     */
    public void trim(String uid, int count) {
        List<ForwardHistory> rows = queryByTopSign(uid, 0, 0);
        for (int i = count; i < rows.size(); i++) {
            ForwardHistory row = rows.get(i);
            delete(uid, row.getId(), row.getTargetType());
        }
    }

    /**
     * Rows of the user with the given pin state, newest first; a limit of 0 returns all of them.
     */
    public List<ForwardHistory> queryByTopSign(String uid, int topSign, int limit) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(ForwardHistoryTable.TABLE_NAME, null,
                ForwardHistoryTable.COLUMN_USER_ID + " = ? and " + ForwardHistoryTable.COLUMN_TOP_SIGN + " = ?",
                new String[]{uid, String.valueOf(topSign)}, null, null,
                ForwardHistoryTable.COLUMN_ORDER_NUMBER + " desc", limit > 0 ? String.valueOf(limit) : null);
        return query(cursor, HISTORY_MAPPER);
    }

    /**
     * count rows of the user from position start, pinned rows first and newest first.
     */
    public List<ForwardHistory> queryRange(String uid, int start, int count) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(ForwardHistoryTable.TABLE_NAME, null,
                ForwardHistoryTable.COLUMN_USER_ID + " = ?", new String[]{uid}, null, null,
                ForwardHistoryTable.COLUMN_TOP_SIGN + " desc, " + ForwardHistoryTable.COLUMN_ORDER_NUMBER + " desc",
                start + "," + count);
        return query(cursor, HISTORY_MAPPER);
    }

    /**
     * Rows of the user whose target type is one of types, newest first; a limit of 0 returns all.
     */
    public List<ForwardHistory> queryByTypes(String uid, int[] types, int limit) {
        if (types == null || types.length == 0) {
            return new ArrayList<>();
        }
        StringBuilder selection = new StringBuilder(ForwardHistoryTable.COLUMN_USER_ID + " = ? and "
                + ForwardHistoryTable.COLUMN_TARGET_TYPE + " in (");
        String[] args = new String[types.length + 1];
        args[0] = uid;
        for (int i = 0; i < types.length; i++) {
            selection.append(i == 0 ? "?" : ", ?");
            args[i + 1] = String.valueOf(types[i]);
        }
        selection.append(")");
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(ForwardHistoryTable.TABLE_NAME, null, selection.toString(), args, null, null,
                ForwardHistoryTable.COLUMN_TOP_SIGN + " desc, " + ForwardHistoryTable.COLUMN_ORDER_NUMBER + " desc",
                limit > 0 ? String.valueOf(limit) : null);
        return query(cursor, HISTORY_MAPPER);
    }

    private ContentValues toContentValues(ForwardHistory history) {
        ContentValues values = new ContentValues();
        values.put(ForwardHistoryTable.COLUMN_USER_ID, history.getUserId());
        values.put(ForwardHistoryTable.COLUMN_TARGET_TYPE, history.getTargetType());
        values.put(ForwardHistoryTable.COLUMN_ID, history.getId());
        values.put(ForwardHistoryTable.COLUMN_JSON, history.getJson());
        values.put(ForwardHistoryTable.COLUMN_UPDATE_TIME, history.getUpdateTime());
        values.put(ForwardHistoryTable.COLUMN_TOP_SIGN, history.getTopSign());
        values.put(ForwardHistoryTable.COLUMN_ORDER_NUMBER, history.getOrderNumber());
        return values;
    }
}
