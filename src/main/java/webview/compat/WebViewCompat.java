/*
 * Clears WebView's stored state at most once while its preference flag is kept. deleteGpuCacheOnce
 * checks the flag on a background thread, empties the WebViewChromiumPrefs preferences and then
 * calls deleteGpuCacheDir. That method uses findDirByName to find the first GPUCache directory
 * under the app's data directory and deletes the files beneath it.
 */
package webview.compat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;

import app.image3.PreferenceUtils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Objects;
import java.util.Queue;

public final class WebViewCompat {

    public final static String WEBVIEW_PREFS_NAME = "WebViewChromiumPrefs";
    public final static String EMPTY = "";
    public final static String GPU_CACHE_DIR = "GPUCache";
    public final static String ABI_PREF_TAG = "Abi64WebViewCompat";
    public final static String DELETE_GPU_CACHE_KEY = "deleteGpucacheDir";

    @RequiresApi(api = 24)
    public static void deleteGpuCacheDir(Context context) {
        // Context.getDataDir needs API 24, hence the annotation.
        File privateAppDir = new File(context.getDataDir(), EMPTY);
        File gpuCacheDir = null;
        if (privateAppDir.exists()) {
            gpuCacheDir = findDirByName(privateAppDir, GPU_CACHE_DIR);
        }
        if (gpuCacheDir == null) {
            return;
        }
        Queue<File> queue = new ArrayDeque<>();
        queue.add(gpuCacheDir);
        // Breadth-first walk that deletes files only; the GPUCache directory and its
        // subdirectories are left in place, empty where deletion succeeded.
        while (true) {
            if (queue.size() == 0) {
                break;
            }
            File file = queue.poll();
            File[] list = file.listFiles();
            if (list != null) {
                for (File sub : list) {
                    if (sub.isDirectory()) {
                        queue.add(sub);
                    } else {
                        try {
                            sub.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public static void deleteGpuCacheOnce(Context context) {
        // Below Android N (API 24) nothing happens, which matches the API level that
        // deleteGpuCacheDir needs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            try {
                // a stored flag makes this run only once
                int deleteCacheFlag = PreferenceUtils.getInt(appContext, ABI_PREF_TAG, DELETE_GPU_CACHE_KEY, 0);
                if (deleteCacheFlag >= 1) {
                    return;
                }
                // The flag is written before the cleanup, so a cleanup that fails is not retried
                // on later calls.
                PreferenceUtils.putInt(appContext, ABI_PREF_TAG, DELETE_GPU_CACHE_KEY, 1);
                SharedPreferences prefs = appContext.getSharedPreferences(WEBVIEW_PREFS_NAME, Context.MODE_PRIVATE);
                // apply writes asynchronously, and the directory deletion below does not wait for
                // it.
                prefs.edit().clear().apply();
                deleteGpuCacheDir(appContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Breadth-first search that starts at parent itself and returns the shallowest directory named
     * baseName, or null. Only directories are queued, so no file other than parent can match.
     */
    public static File findDirByName(File parent, String baseName) {
        Queue<File> queue = new ArrayDeque<>();
        queue.add(parent);
        while (true) {
            if (queue.size() == 0) {
                break;
            }
            File file = queue.poll();
            String name = file.getName();
            if (Objects.equals(name, baseName)) {
                return file;
            }
            File[] list = file.listFiles();
            if (list != null) {
                for (File sub : list) {
                    if (sub.isDirectory()) {
                        queue.add(sub);
                    }
                }
            }
        }
        return null;
    }
}
