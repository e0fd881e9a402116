package app.core.library.config;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded media is cached: the app's external cache dir when there is one, else the
 * internal cache dir.
 */
public class CacheDbManager {

    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }
}
