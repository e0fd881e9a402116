package app.attachment.convert;

/**
 * Keeps the count of unread "@我的" entries for the session. The @me list resets it once read;
 * sign-out clears it.
 */
public class ReaderCacheManager {

    private static volatile ReaderCacheManager instance;

    private int count;

    public static ReaderCacheManager getInstance() {
        if (instance == null) {
            synchronized (ReaderCacheManager.class) {
                if (instance == null) {
                    instance = new ReaderCacheManager();
                }
            }
        }
        return instance;
    }

    public synchronized int getCount() {
        return count;
    }

    public synchronized void setCount(int count) {
        this.count = count;
    }

    public synchronized void clear() {
        count = 0;
    }
}
