package app.attachment.videoupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the group chats whose latest notice was sent here and marked read. With no unread
 * messages left, such a group shows no unread number in the conversation list.
 */
public class GroupNoticeStore {
    private static final String PREFS_NAME = "group_notice";
    private static final String KEY_READ_GROUPS = "read_groups";

    public static GroupNoticeStore instance;
    public SharedPreferences prefs;

    public GroupNoticeStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized GroupNoticeStore getInstance(Context context) {
        if (instance == null) {
            instance = new GroupNoticeStore(context);
        }
        return instance;
    }

    public synchronized void markRead(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        Set<String> ids = new HashSet<>(prefs.getStringSet(KEY_READ_GROUPS, new HashSet<String>()));
        if (ids.add(groupId)) {
            prefs.edit().putStringSet(KEY_READ_GROUPS, ids).apply();
        }
    }

    public synchronized boolean shouldHideNum(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }
        return prefs.getStringSet(KEY_READ_GROUPS, new HashSet<String>()).contains(groupId);
    }
}
