package app.remind;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.study.account.AccountManager;

import app.database2.DbManager;
import app.reminder.data.ReminderTable;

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
}
