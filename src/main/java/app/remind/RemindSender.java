package app.remind;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.study.account.AccountManager;

import app.database2.DbManager;
import app.reminder.core.util.AccountHolder;
import app.reminder.core.util.PreferenceStore;
import app.reminder.data.ReminderTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads the reminders the account keeps in the reminder table of the main database.
 */
public class RemindSender {

    /**
     * The account's latest reminder (the one that happens last), shown as the preview of the
     * reminder entry in the conversation list; null when there is none.
     */
    public static RemindBean getRemindBean(Context context) {
        SQLiteDatabase db = DbManager.getInstance(context).getReadableDatabase();
        if (db == null || !db.isOpen()) {
            return null;
        }
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Cursor c = db.query(ReminderTable.TABLE_NAME,
                new String[]{"rowid", ReminderTable.COLUMN_CONTENT, ReminderTable.COLUMN_REMIND_TIME},
                ReminderTable.COLUMN_PUID + " = ?", new String[]{puid},
                null, null, ReminderTable.COLUMN_REMIND_TIME + " desc", "1");
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            long remindTime = c.getLong(2);
            return new RemindBean(c.getInt(0), remindTime, remindTime, 0L, c.getString(1), 0);
        } finally {
            c.close();
        }
    }

    /**
     * After login the remind box works for the account with this puid: it is stored where
     * RemindBoxActivity reads it ("accountInfo" preferences) and set as the current account.
     */
    public static void start(Application application, String puid) {
        PreferenceStore store = new PreferenceStore(application, "accountInfo");
        store.putString("account", puid);
        AccountHolder.account = puid;
    }

    /**
     * On logout the remind box no longer belongs to the account that leaves.
     */
    public static void stop(Application application) {
        PreferenceStore store = new PreferenceStore(application, "accountInfo");
        store.putString("account", "");
        AccountHolder.account = "";
    }

    /**
     * Shows a received reminder in a dialog: when it happens as the title, its content as the
     * message.
     */
    public static void showRemind(Context context, long creatTime, long happenTime, String content) {
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(happenTime));
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setTitleText(when);
        dialog.setMessage(content);
        dialog.setOkButton("确定", null);
        dialog.show();
    }

    /**
     * Stores the attachment JSON on the account's reminder made at creatTime.
     */
    public static void updateRemind(Context context, long creatTime, String attachmentJson) {
        SQLiteDatabase db = DbManager.getInstance(context).getWritableDatabase();
        if (db == null || !db.isOpen()) {
            return;
        }
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        ContentValues values = new ContentValues();
        values.put(ReminderTable.COLUMN_ATTACHMENT, attachmentJson);
        db.update(ReminderTable.TABLE_NAME, values,
                ReminderTable.COLUMN_PUID + " = ? and " + ReminderTable.COLUMN_REMIND_TIME + " = ?",
                new String[]{puid, String.valueOf(creatTime)});
    }

    public static void scheduleRemind(Context context, long creatTime, String attachmentJson) {
        updateRemind(context, creatTime, attachmentJson);
    }

    /**
     * Saves the new reminders with the attachment JSON and gives each bean its row id; returns
     * the same bean objects (callers match them by reference).
     */
    public static List<RemindBean> addReminds(Context context, List<RemindBean> beans, String attachmentJson) {
        SQLiteDatabase db = DbManager.getInstance(context).getWritableDatabase();
        if (db == null || !db.isOpen()) {
            return beans;
        }
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        db.beginTransaction();
        try {
            for (RemindBean bean : beans) {
                ContentValues values = new ContentValues();
                values.put(ReminderTable.COLUMN_PUID, puid);
                values.put(ReminderTable.COLUMN_CONTENT, bean.getRemindContent());
                values.put(ReminderTable.COLUMN_REMIND_TIME, bean.getHappenTime());
                values.put(ReminderTable.COLUMN_ATTACHMENT, attachmentJson);
                long rowId = db.insert(ReminderTable.TABLE_NAME, null, values);
                if (rowId != -1) {
                    bean.setId((int) rowId);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return beans;
    }

    public static List<RemindBean> scheduleRemindList(Context context, List<RemindBean> beans, String attachmentJson) {
        return addReminds(context, beans, attachmentJson);
    }
}
