package app.todo.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleLabelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办与标签的本地数据库
 * <p>
 * Each row carries a sync mark: 0 in step with the server, 1 added and never pushed, 2 changed,
 * 3 deleted. The mark also sets doType, the action sent to the server (1 add, 2 edit, 3 delete;
 * always 1 while the server has no id for the row); finishScheduleSync/finishLabelSync remove the
 * deleted rows once a push has been answered.
 */
public class ScheduleDao {

    public static final String DB_NAME = "schedule.db";
    public static final int DB_VERSION = 1;
    public static final String TABLE_SCHEDULE = "schedule";
    public static final String TABLE_LABEL = "schedule_label";

    public static ScheduleDao instance;
    public final ScheduleDbHelper dbHelper;

    public ScheduleDao(Context context) {
        dbHelper = new ScheduleDbHelper(context.getApplicationContext());
    }

    public static synchronized ScheduleDao getInstance(Context context) {
        if (instance == null) {
            instance = new ScheduleDao(context);
        }
        return instance;
    }

    /**
     * Adds a to-do as new (mark 1, doType 1) and returns its local id, or -1 when the insert failed.
     */
    public synchronized int insertSchedule(ScheduleInfo info) {
        ContentValues values = toValues(info);
        // A to-do that already has a server id (pulled from the server) starts in step.
        values.put("mark", info.getSid() == 0 ? 1 : 0);
        values.put("doType", info.getSid() == 0 ? 1 : 0);
        long rowId = dbHelper.getWritableDatabase().insert(TABLE_SCHEDULE, null, values);
        return rowId == -1 ? -1 : (int) rowId;
    }

    /**
     * Writes the to-do's fields to its row; the sync mark is left as it is. Returns the rows
     * changed, or -1 when none was.
     */
    public synchronized int updateSchedule(ScheduleInfo info) {
        int count = dbHelper.getWritableDatabase().update(TABLE_SCHEDULE, toValues(info), "cid = ?",
                new String[]{String.valueOf(info.getCid())});
        return count > 0 ? count : -1;
    }

    public void update(ScheduleInfo info) {
        updateSchedule(info);
    }

    public synchronized void deleteSchedule(int cid) {
        dbHelper.getWritableDatabase().delete(TABLE_SCHEDULE, "cid = ?", new String[]{String.valueOf(cid)});
    }

    public synchronized void deleteScheduleBySid(int sid) {
        dbHelper.getWritableDatabase().delete(TABLE_SCHEDULE, "sid = ?", new String[]{String.valueOf(sid)});
    }

    public ScheduleInfo findByCid(int cid) {
        List<ScheduleInfo> list = querySchedules("cid = ?", new String[]{String.valueOf(cid)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public ScheduleInfo getSchedule(int cid) {
        return findByCid(cid);
    }

    public boolean existsScheduleBySid(int sid) {
        return getScheduleBySid(sid) != null;
    }

    public ScheduleInfo getScheduleBySid(int sid) {
        List<ScheduleInfo> list = querySchedules("sid = ?", new String[]{String.valueOf(sid)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The account's to-dos in the given done state, not deleted, sorted by the given column.
     */
    public List<ScheduleInfo> getSchedules(int donestate, String orderBy, String account) {
        return querySchedules("donestate = ? and account = ? and mark != 3",
                new String[]{String.valueOf(donestate), account}, orderBy);
    }

    /**
     * The to-dos of every account in the given done state, not deleted.
     */
    public List<ScheduleInfo> getAllSchedules(int donestate, String orderBy) {
        return querySchedules("donestate = ? and mark != 3", new String[]{String.valueOf(donestate)}, orderBy);
    }

    /**
     * The account's to-dos not yet in step with the server (mark 1, 2 or 3).
     */
    public List<ScheduleInfo> getPendingSchedules(String account) {
        return querySchedules("account = ? and mark != 0", new String[]{account}, "cid");
    }

    public List<ScheduleInfo> getSchedulesByLabel(String labelName, String account) {
        return querySchedules("lable = ? and account = ? and mark != 3", new String[]{labelName, account}, "cid");
    }

    /**
     * Number of the account's to-dos that are not done and not read yet.
     */
    public int countUnread(String account) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select count(*) from " + TABLE_SCHEDULE
                + " where account = ? and donestate = 0 and readstate = 0 and mark != 3", new String[]{account});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the to-do's sync mark, or -1 when it has no row.
     */
    public int getScheduleMark(int cid) {
        return queryInt(TABLE_SCHEDULE, "mark", cid);
    }

    /**
     * Sets the sync mark and the matching doType.
     */
    public synchronized void updateScheduleMark(int cid, int mark) {
        updateMark(TABLE_SCHEDULE, "cid = ?", new String[]{String.valueOf(cid)}, mark);
    }

    public void updateFlag(int cid, int mark) {
        updateScheduleMark(cid, mark);
    }

    public synchronized void updateScheduleSid(int cid, int sid) {
        ContentValues values = new ContentValues();
        values.put("sid", sid);
        dbHelper.getWritableDatabase().update(TABLE_SCHEDULE, values, "cid = ?", new String[]{String.valueOf(cid)});
    }

    public synchronized void updateScheduleLabel(int cid, int labelId, String label) {
        ContentValues values = new ContentValues();
        values.put("lableId", labelId);
        values.put("lable", label);
        dbHelper.getWritableDatabase().update(TABLE_SCHEDULE, values, "cid = ?", new String[]{String.valueOf(cid)});
    }

    public synchronized void updateSchedulesLabelId(String labelName, int labelId, String account) {
        ContentValues values = new ContentValues();
        values.put("lableId", labelId);
        dbHelper.getWritableDatabase().update(TABLE_SCHEDULE, values, "lable = ? and account = ?",
                new String[]{labelName, account});
    }

    /**
     * After a to-do push was answered: the deleted rows the server has taken are removed.
     */
    public synchronized void finishScheduleSync(String account) {
        finishSync(TABLE_SCHEDULE, account);
    }

    /**
     * Adds a label as new (mark 1, doType 1) and returns its local id, or -1.
     */
    public synchronized int insertLabel(ScheduleLabelInfo info) {
        ContentValues values = new ContentValues();
        values.put("sid", info.getSid());
        values.put("account", info.getAccount());
        values.put("labelname", info.getLabelname());
        values.put("mark", info.getSid() == 0 ? 1 : 0);
        values.put("doType", info.getSid() == 0 ? 1 : 0);
        long rowId = dbHelper.getWritableDatabase().insert(TABLE_LABEL, null, values);
        return rowId == -1 ? -1 : (int) rowId;
    }

    public synchronized void deleteLabel(int cid) {
        dbHelper.getWritableDatabase().delete(TABLE_LABEL, "cid = ?", new String[]{String.valueOf(cid)});
    }

    /**
     * Deletes the label and takes it off the account's to-dos.
     */
    public synchronized void removeLabel(ScheduleLabelInfo labelInfo, String account) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("lableId", 0);
        values.put("lable", "");
        db.update(TABLE_SCHEDULE, values, "lable = ? and account = ?", new String[]{labelInfo.getLabelname(), account});
        db.delete(TABLE_LABEL, "labelname = ? and account = ?", new String[]{labelInfo.getLabelname(), account});
    }

    public boolean existsLabel(String account, String labelName) {
        return getLabel(labelName, account) != null;
    }

    public ScheduleLabelInfo getLabel(String labelName, String account) {
        List<ScheduleLabelInfo> list = queryLabels("labelname = ? and account = ?", new String[]{labelName, account});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<ScheduleLabelInfo> getPendingLabels(String account) {
        return queryLabels("account = ? and mark != 0", new String[]{account});
    }

    public int getLabelMark(int cid) {
        return queryInt(TABLE_LABEL, "mark", cid);
    }

    public synchronized void updateLabelMark(int cid, int mark) {
        updateMark(TABLE_LABEL, "cid = ?", new String[]{String.valueOf(cid)}, mark);
    }

    public synchronized void updateLabelMarkByName(String labelName, String account, int mark) {
        updateMark(TABLE_LABEL, "labelname = ? and account = ?", new String[]{labelName, account}, mark);
    }

    public synchronized void updateLabelSid(int cid, int sid) {
        ContentValues values = new ContentValues();
        values.put("sid", sid);
        dbHelper.getWritableDatabase().update(TABLE_LABEL, values, "cid = ?", new String[]{String.valueOf(cid)});
    }

    public synchronized void updateLabelId(String labelName, String account, int sid) {
        ContentValues values = new ContentValues();
        values.put("sid", sid);
        dbHelper.getWritableDatabase().update(TABLE_LABEL, values, "labelname = ? and account = ?",
                new String[]{labelName, account});
    }

    public synchronized void finishLabelSync(String account) {
        finishSync(TABLE_LABEL, account);
    }

    private void updateMark(String table, String where, String[] args, int mark) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mark", mark);
        db.update(table, values, where, args);
        // A row the server has no id for can only be sent as an add; a cleared mark keeps doType 3
        // until finishSync removes the deleted row.
        String[] bindArgs = new String[args.length + 1];
        bindArgs[0] = String.valueOf(mark);
        System.arraycopy(args, 0, bindArgs, 1, args.length);
        if (mark != 0) {
            db.execSQL("update " + table + " set doType = case when sid = 0 then 1 else ? end where " + where, bindArgs);
        } else {
            db.execSQL("update " + table + " set doType = ? where (" + where + ") and doType != 3", bindArgs);
        }
    }

    private void finishSync(String table, String account) {
        dbHelper.getWritableDatabase().delete(table, "account = ? and mark = 0 and doType = 3", new String[]{account});
    }

    private int queryInt(String table, String column, int cid) {
        Cursor cursor = dbHelper.getReadableDatabase().query(table, new String[]{column}, "cid = ?",
                new String[]{String.valueOf(cid)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private List<ScheduleInfo> querySchedules(String where, String[] args, String orderBy) {
        List<ScheduleInfo> list = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_SCHEDULE, null, where, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                ScheduleInfo info = new ScheduleInfo();
                info.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
                info.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
                info.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                info.setDonestate(cursor.getInt(cursor.getColumnIndex("donestate")));
                info.setReadstate(cursor.getInt(cursor.getColumnIndex("readstate")));
                info.setRemindState(cursor.getInt(cursor.getColumnIndex("remindState")));
                info.setRemindtime(cursor.getLong(cursor.getColumnIndex("remindtime")));
                info.setHappentime(cursor.getLong(cursor.getColumnIndex("happentime")));
                info.setCreattime(cursor.getLong(cursor.getColumnIndex("creattime")));
                info.setOrderposition(cursor.getInt(cursor.getColumnIndex("orderposition")));
                info.setLableId(cursor.getInt(cursor.getColumnIndex("lableId")));
                info.setLable(cursor.getString(cursor.getColumnIndex("lable")));
                info.setDoType(cursor.getInt(cursor.getColumnIndex("doType")));
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private List<ScheduleLabelInfo> queryLabels(String where, String[] args) {
        List<ScheduleLabelInfo> list = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_LABEL, null, where, args, null, null, "cid");
        try {
            while (cursor.moveToNext()) {
                ScheduleLabelInfo info = new ScheduleLabelInfo();
                info.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
                info.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
                info.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                info.setLabelname(cursor.getString(cursor.getColumnIndex("labelname")));
                info.setDoType(cursor.getInt(cursor.getColumnIndex("doType")));
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private ContentValues toValues(ScheduleInfo info) {
        ContentValues values = new ContentValues();
        values.put("sid", info.getSid());
        values.put("account", info.getAccount());
        values.put("title", info.getTitle());
        values.put("donestate", info.getDonestate());
        values.put("readstate", info.getReadstate());
        values.put("remindState", info.getRemindState());
        values.put("remindtime", info.getRemindtime());
        values.put("happentime", info.getHappentime());
        values.put("creattime", info.getCreattime());
        values.put("orderposition", info.getOrderposition());
        values.put("lableId", info.getLableId());
        values.put("lable", info.getLable());
        return values;
    }

    public static class ScheduleDbHelper extends SQLiteOpenHelper {

        public ScheduleDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE_SCHEDULE + " (cid integer primary key autoincrement, sid integer default 0, "
                    + "account text, title text, donestate integer default 0, readstate integer default 0, "
                    + "remindState integer default 0, remindtime integer default 0, happentime integer default 0, "
                    + "creattime integer default 0, orderposition integer default 0, lableId integer default 0, "
                    + "lable text, doType integer default 0, mark integer default 0)");
            db.execSQL("create table " + TABLE_LABEL + " (cid integer primary key autoincrement, sid integer default 0, "
                    + "account text, labelname text, doType integer default 0, mark integer default 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
