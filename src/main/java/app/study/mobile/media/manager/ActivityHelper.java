package app.study.mobile.media.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the status of red packets this device has seen (1 = received), by packet id.
 */
public class ActivityHelper {

    private static final String PREFS_NAME = "red_packet_status";

    private static volatile ActivityHelper instance;

    private final SharedPreferences preferences;

    private ActivityHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ActivityHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ActivityHelper.class) {
                if (instance == null) {
                    instance = new ActivityHelper(context);
                }
            }
        }
        return instance;
    }

    public void updateStatus(String packetId, int status) {
        if (packetId == null) {
            return;
        }
        preferences.edit().putInt(packetId, status).apply();
    }

    /**
     * The status saved for the packet, 0 when none was saved.
     */
    public int getSourceType(String packetId) {
        if (packetId == null) {
            return 0;
        }
        return preferences.getInt(packetId, 0);
    }
}
