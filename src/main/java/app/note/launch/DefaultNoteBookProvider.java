package app.note.launch;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.study.account.AccountManager;

/**
 * Remembers, per account and notebook type, the cid of the notebook the server gave as fixed
 * notebook of that type (type 1: where new notes go). "-1" stands for the root.
 */
public class DefaultNoteBookProvider {

    private static final String PREFS_NAME = "default_notebook";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String key(int type) {
        return AccountManager.getInstance().getCurrentAccount().getPuid() + "_" + type;
    }

    /**
     * The stored cid for the type, or "" when none was stored yet.
     */
    public static String getNoteBookCid(Context context, int type) {
        return prefs(context).getString(key(type), "");
    }

    public static String getDefaultNoteBookId(Context context, int type) {
        return getNoteBookCid(context, type);
    }

    public static void setNoteBookCid(Context context, int type, String cid) {
        prefs(context).edit().putString(key(type), cid).apply();
    }
}
