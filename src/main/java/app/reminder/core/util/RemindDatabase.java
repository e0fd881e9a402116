package app.reminder.core.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.attachment.bean.RemindBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒数据库：the reminds of each account, with their happen time, repeat interval (remindTime) and
 * state (0 pending, 1 done).
 */
public class RemindDatabase extends SQLiteOpenHelper {
    public static final String DB_NAME = "remind_box.db";
    public static final String TABLE = "remind";
    public static final String COL_ID = "_id";
    public static final String COL_ACCOUNT = "account";
    public static final String COL_CREAT_TIME = "creat_time";
    public static final String COL_HAPPEN_TIME = "happen_time";
    public static final String COL_REMIND_TIME = "remind_time";
    public static final String COL_CONTENT = "content";
    public static final String COL_STATE = "state";

    public RemindDatabase(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE + " (" + COL_ID + " integer primary key autoincrement, "
                + COL_ACCOUNT + " text, " + COL_CREAT_TIME + " integer, " + COL_HAPPEN_TIME + " integer, "
                + COL_REMIND_TIME + " integer, " + COL_CONTENT + " text, " + COL_STATE + " integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the remind for {@link AccountHolder#account} and returns its row id.
     */
    public long insert(RemindBean bean) {
        ContentValues values = new ContentValues();
        values.put(COL_ACCOUNT, AccountHolder.account);
        values.put(COL_CREAT_TIME, bean.getCreatTime());
        values.put(COL_HAPPEN_TIME, bean.getHappenTime());
        values.put(COL_REMIND_TIME, bean.getRemindTime());
        values.put(COL_CONTENT, bean.getRemindContent());
        values.put(COL_STATE, bean.getState());
        long id = getWritableDatabase().insert(TABLE, null, values);
        if (id != -1) {
            bean.setId((int) id);
        }
        return id;
    }

    public void delete(RemindBean bean) {
        getWritableDatabase().delete(TABLE, COL_ID + " = ?", new String[]{String.valueOf(bean.getId())});
    }

    public void deleteReminds(List<RemindBean> beans) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (RemindBean bean : beans) {
                db.delete(TABLE, COL_ID + " = ?", new String[]{String.valueOf(bean.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateState(RemindBean bean, int state) {
        ContentValues values = new ContentValues();
        values.put(COL_STATE, state);
        getWritableDatabase().update(TABLE, values, COL_ID + " = ?", new String[]{String.valueOf(bean.getId())});
    }

    /**
     * Rows matching the selection, in storage order.
     */
    public ArrayList<RemindBean> query(String selection, String[] args) {
        ArrayList<RemindBean> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE, new String[]{COL_ID, COL_CREAT_TIME, COL_HAPPEN_TIME,
                COL_REMIND_TIME, COL_CONTENT, COL_STATE}, selection, args, null, null, null);
        try {
            while (c.moveToNext()) {
                list.add(new RemindBean(c.getInt(0), c.getLong(1), c.getLong(2), c.getLong(3), c.getString(4), c.getInt(5)));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
