package app.chat.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the last status tag the server gave for each red packet, by packet id.
 */
public class RedPacketStatusStore {

    public static final String PREFS_NAME = "red_packet_status";
    public static volatile RedPacketStatusStore instance;

    public final SharedPreferences prefs;

    private RedPacketStatusStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static RedPacketStatusStore getInstance(Context context) {
        if (instance == null) {
            synchronized (RedPacketStatusStore.class) {
                if (instance == null) {
                    instance = new RedPacketStatusStore(context);
                }
            }
        }
        return instance;
    }

    public void saveStatusTag(String redPacketId, String statusTag) {
        prefs.edit().putString(redPacketId, statusTag).apply();
    }
}
