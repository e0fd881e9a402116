/*
 * Persists lists of ids whose notifications are disabled, for groups, for users, and for a
 * per-user group list whose preference key ends with the uid. Each list is stored as one
 * comma-joined string and rebuilt with splitIds on read.
 */
package app.chat.message;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.database2.PrefsUtil;

public class NotifyDisabledStore extends PrefsUtil {
    public static List<String> getDisabledGroups(Context context) {
        return splitIds(PrefsUtil.getString2(context, "GroupsOfNotificationDisabled", ""));
    }

    public static List<String> getDisabledUsers(Context context) {
        return splitIds(PrefsUtil.getString2(context, "UsersOfNotificationDisabled", ""));
    }

    public static List<String> getDisabledGroupsNew(Context context, String uid) {
        return splitIds(PrefsUtil.getString2(context, "GroupsOfNotificationDisabledNew" + uid, ""));
    }

    public static void setDisabledGroups(Context context, List<String> groupIds) {
        PrefsUtil.putString2(context, "GroupsOfNotificationDisabled", joinIds(groupIds));
    }

    public static void setDisabledUsers(Context context, List<String> userIds) {
        PrefsUtil.putString2(context, "UsersOfNotificationDisabled", joinIds(userIds));
    }

    public static void setDisabledGroupsNew(Context context, List<String> groupIds, String uid) {
        String value = joinIds(groupIds);
        PrefsUtil.putString2(context, "GroupsOfNotificationDisabledNew" + uid, value);
    }

    /**
     * For [a, b] the loop builds "a,b," and the trailing comma is then removed. Null or empty
     * input yields an empty string.
     */
    public static String joinIds(List<String> ids) {
        if (ids != null && !ids.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String id : ids) {
                builder.append(id).append(",");
            }
            return builder.deleteCharAt(builder.length() - 1).toString();
        } else {
            return "";
        }
    }

    /**
     * Empty parts are dropped, so "a,,b" gives [a, b]. An empty string gives an empty list rather
     * than one blank id.
     */
    public static List<String> splitIds(String joinedIds) {
        String[] parts = joinedIds.split(",");
        List<String> out = new ArrayList<>();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                out.add(part);
            }
        }
        return out;
    }
}
