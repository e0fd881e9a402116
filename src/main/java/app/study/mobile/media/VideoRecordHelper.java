package app.study.mobile.media;

import android.app.Activity;

import app.file.util.StorageDirs;

/**
 * Gets the app ready to record a video for a chat.
 */
public class VideoRecordHelper {

    /**
     * Makes sure the folder recorded videos are written to exists.
     */
    public static void prepare(Activity activity) {
        if (activity == null) {
            return;
        }
        StorageDirs.cacheSubdirectory(activity, StorageDirs.videoDir);
    }
}
