package app.reminder.core.util;

import android.content.Context;

import com.elnoren.mobile.attachment.bean.RemindBean;

import java.util.ArrayList;

/**
 * 提醒数据加载器: reads the reminds of the remind box from {@link RemindDatabase}.
 */
public class RemindLoader {
    private RemindDatabase database;

    public RemindLoader(Context context) {
        database = new RemindDatabase(context);
    }

    /**
     * The account's reminds of one tab: happenFlag 0 the pending ones that have not happened yet,
     * 1 the past ones (done or already happened).
     */
    public ArrayList<RemindBean> query(String account, int happenFlag) {
        String now = String.valueOf(System.currentTimeMillis());
        if (happenFlag == 0) {
            return database.query(RemindDatabase.COL_ACCOUNT + " = ? and " + RemindDatabase.COL_STATE + " = 0 and "
                    + RemindDatabase.COL_HAPPEN_TIME + " >= ?", new String[]{account, now});
        }
        return database.query(RemindDatabase.COL_ACCOUNT + " = ? and (" + RemindDatabase.COL_STATE + " = 1 or "
                + RemindDatabase.COL_HAPPEN_TIME + " < ?)", new String[]{account, now});
    }

    /**
     * The current account's reminds whose content contains the key.
     */
    public ArrayList<RemindBean> searchReminds(String key) {
        return database.query(RemindDatabase.COL_ACCOUNT + " = ? and " + RemindDatabase.COL_CONTENT + " like ?",
                new String[]{AccountHolder.account, "%" + key + "%"});
    }
}
