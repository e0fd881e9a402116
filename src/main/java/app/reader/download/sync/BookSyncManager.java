package app.reader.download.sync;

import android.content.Context;

import app.base2.util.StringUtils2;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the books whose download the user allowed over the mobile network. Shelf downloads
 * ask it before reading a file while the device is on mobile data.
 */
public class BookSyncManager {

    private static BookSyncManager instance;

    public Set<String> mobileAllowed = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized BookSyncManager getInstance() {
        if (instance == null) {
            instance = new BookSyncManager();
        }
        return instance;
    }

    /**
     * The user agreed that this book may download over mobile data.
     */
    public void allowMobileDownload(String ssid) {
        if (ssid != null) {
            mobileAllowed.add(ssid);
        }
    }

    public boolean isMobileDownloadAllowed(String ssid) {
        return ssid != null && mobileAllowed.contains(ssid);
    }

    /**
     * Forgets every book allowed over mobile data, so the next account is asked again.
     */
    public void clear() {
        mobileAllowed.clear();
    }

    /**
     * False only on mobile data for a book the user did not allow there.
     */
    public boolean canDownload(Context context, String ssid) {
        return !StringUtils2.isMobileConnected(context) || isMobileDownloadAllowed(ssid);
    }
}
