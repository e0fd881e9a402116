package lib.app.module.rss.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Which users have read which articles, kept on the device.
 */
public class ReadStatusManager {

    private static final String PREFS_NAME = "rss_read_status";

    private final SharedPreferences prefs;

    public ReadStatusManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The read status of the article; an article nobody read has an empty user set.
     */
    public ReadStatus getItem(String id) {
        return new ReadStatus(id, new HashSet<>(prefs.getStringSet(id, new HashSet<String>())));
    }

    public void markRead(String id, String uid) {
        Set<String> users = new HashSet<>(prefs.getStringSet(id, new HashSet<String>()));
        if (users.add(uid)) {
            prefs.edit().putStringSet(id, users).apply();
        }
    }

    public static class ReadStatus {

        private final String id;
        private final Set<String> alreadyReadedUsers;

        public ReadStatus(String id, Set<String> alreadyReadedUsers) {
            this.id = id;
            this.alreadyReadedUsers = alreadyReadedUsers;
        }

        public String getId() {
            return id;
        }

        public Set<String> getAlreadyReadedUsers() {
            return alreadyReadedUsers;
        }
    }
}
