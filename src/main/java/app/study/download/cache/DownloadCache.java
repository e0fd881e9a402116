package app.study.download.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Paths of fully downloaded course files. The set is kept in memory and saved to the
 * "download_cache" preferences on every add, so it survives a restart once loaded with a context.
 */
public class DownloadCache {

    private static final String PREF_NAME = "download_cache";
    private static final String KEY_PATHS = "paths";

    private static DownloadCache instance;

    private final Set<String> paths = new HashSet<>();
    private boolean loaded;

    public static synchronized DownloadCache getInstance() {
        if (instance == null) {
            instance = new DownloadCache();
        }
        return instance;
    }

    public synchronized boolean contains(String path) {
        return paths.contains(path);
    }

    public synchronized void add(Context context, String path) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (!loaded) {
            paths.addAll(prefs.getStringSet(KEY_PATHS, new HashSet<String>()));
            loaded = true;
        }
        if (paths.add(path)) {
            prefs.edit().putStringSet(KEY_PATHS, new HashSet<>(paths)).apply();
        }
    }
}
