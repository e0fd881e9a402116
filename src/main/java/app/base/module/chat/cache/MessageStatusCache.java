package app.base.module.chat.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Last known download state of the images of messages (an EMMessage.Status ordinal) with the time
 * it was recorded, so rebinding a row does not start the same download again.
 */
public class MessageStatusCache {
    private static MessageStatusCache instance;
    private final Map<String, Entry> entries = new HashMap<>();

    public static synchronized MessageStatusCache getInstance() {
        if (instance == null) {
            instance = new MessageStatusCache();
        }
        return instance;
    }

    public synchronized Entry get(String msgId) {
        return entries.get(msgId);
    }

    /**
     * Records status for msgId, timestamped now.
     */
    public synchronized void put(String msgId, int status) {
        Entry entry = new Entry();
        entry.status = status;
        entry.time = System.currentTimeMillis();
        entries.put(msgId, entry);
    }

    public static class Entry {
        public int status;
        public long time;
    }
}
