package app.lib.main.webview;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Deletes the WebView GPU cache once per app version. A GPU cache written by an older WebView
 * can crash the renderer after an update.
 */
public class WebViewCacheHelper {
    public static final String PREFS_NAME = "webview_cache";
    public static final String KEY_CLEARED_VERSION = "gpu_cache_cleared_version";

    public static void deleteGpuCacheOnce(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (preferences.getLong(KEY_CLEARED_VERSION, -1) == versionCode) {
            return;
        }
        // The cache lives in app_webview/GPUCache, or app_webview_<suffix>/GPUCache for other
        // processes.
        File dataDir = context.getFilesDir().getParentFile();
        File[] dirs = dataDir != null ? dataDir.listFiles() : null;
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory() && dir.getName().startsWith("app_webview")) {
                    deleteRecursively(new File(dir, "GPUCache"));
                    deleteRecursively(new File(new File(dir, "Default"), "GPUCache"));
                }
            }
        }
        preferences.edit().putLong(KEY_CLEARED_VERSION, versionCode).apply();
    }

    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
