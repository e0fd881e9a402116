/*
 * Saves and reads one push status int per account in preferences under PREFIX, keyed by "_status_"
 * plus the current puid.
 */
package app.push.status;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

import app.image3.PreferenceUtils;

public class PushStatus {

    public final static String PREFIX = "sp_push_";
    public final static String SUFFIX = "_status";

    public static void setStatus(Context context, int status) {
        PreferenceUtils.putInt(context, PREFIX, "_status_" + AccountManager.getInstance().getCurrentAccount().getPuid(), status);
    }

    public static int getStatus(Context context) {
        // Returns 1 when nothing is stored for this account.
        return PreferenceUtils.getInt(context, PREFIX, "_status_" + AccountManager.getInstance().getCurrentAccount().getPuid(), 1);
    }
}
