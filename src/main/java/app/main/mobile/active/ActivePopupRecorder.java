package app.main.mobile.active;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers, per user, which activity (active) popups pushed by the server have been opened.
 */
public class ActivePopupRecorder {

    private static final String PREFS_NAME = "active_popup_record";

    private final SharedPreferences prefs;

    public ActivePopupRecorder(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Adds activeId to the ids recorded for puid.
     */
    public void record(String activeId, String puid) {
        if (activeId == null || activeId.isEmpty()) {
            return;
        }
        Set<String> ids = new HashSet<>(prefs.getStringSet(puid, new HashSet<String>()));
        ids.add(activeId);
        prefs.edit().putStringSet(puid, ids).apply();
    }
}
