package app.common.reader.core.util;

import android.content.Context;

import java.io.File;

import app.base.lifecycle.AppLifecycleManager;

/**
 * Where the pdz reader keeps its files, and the ids it gives each opened book.
 */
public class ReaderEnv {

    private static long lastId;

    /**
     * The reader folder in the app's files.
     */
    public static File getDefaultHomeFolder() {
        Context context = AppLifecycleManager.getInstance().getContext();
        File folder = new File(context.getFilesDir(), "pdzreader");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * An id not given before in this process, from the current time.
     */
    public static synchronized long newUniqueId() {
        long id = System.currentTimeMillis();
        if (id <= lastId) {
            id = lastId + 1;
        }
        lastId = id;
        return id;
    }
}
