package com.calvodor.chat.util;

import android.os.Environment;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers of the chat module: account lists as the server takes them, contact names for
 * the SDK's notices, the storage root.
 */
public class ChatUtils {

    /** The accounts joined by commas, as the server's "members" parameter takes them. */
    public static String joinStrings(List<String> values) {
        return TextUtils.join(",", values);
    }

    /** The contact's name, keyed by the lower-case account; the account itself when it has none. */
    public static String getContactName(String account, Map<String, String> names) {
        String name = names == null ? null : names.get(account.toLowerCase(Locale.US));
        return TextUtils.isEmpty(name) ? account : name;
    }

    /** The names of the accounts, each as getContactName gives it, joined by commas. */
    public static String assembleContactNames(List<String> accounts, Map<String, String> names) {
        StringBuilder sb = new StringBuilder();
        for (String account : accounts) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(getContactName(account, names));
        }
        return sb.toString();
    }

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
