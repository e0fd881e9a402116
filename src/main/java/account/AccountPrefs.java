package account;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.MsInfo;

import app.json.GsonFactory;

/**
 * Stores the logged-in account (as JSON), its puid and the learning-space info per puid in one
 * private preferences file.
 */
public class AccountPrefs {

    public static final String PREF_NAME = "account_prefs";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PUID = "puid";
    public static final String KEY_MS_INFO_PREFIX = "ms_info_";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored account, or null when none is stored or it cannot be read.
     */
    public static Account getAccount(Context context) {
        String json = getPreferences(context).getString(KEY_ACCOUNT, null);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GsonFactory.fromJson(json, Account.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveAccountJson(Context context, String json) {
        getPreferences(context).edit().putString(KEY_ACCOUNT, json).apply();
    }

    public static String getPuid(Context context) {
        return getPreferences(context).getString(KEY_PUID, null);
    }

    public static void savePuid(Context context, String puid) {
        getPreferences(context).edit().putString(KEY_PUID, puid).apply();
    }

    public static void removePuid(Context context) {
        getPreferences(context).edit().remove(KEY_PUID).apply();
    }

    /**
     * The learning-space info saved for puid; an empty one when none is saved.
     */
    public static MsInfo getMsInfo(Context context, String puid) {
        String json = getPreferences(context).getString(KEY_MS_INFO_PREFIX + puid, null);
        MsInfo info = null;
        if (json != null && !json.isEmpty()) {
            try {
                info = GsonFactory.fromJson(json, MsInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info != null ? info : new MsInfo();
    }

    public static void saveMsInfo(Context context, String puid, String json) {
        getPreferences(context).edit().putString(KEY_MS_INFO_PREFIX + puid, json).apply();
    }

    /**
     * Removes the account, the puid and every learning-space info.
     */
    public static void clearAll(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
