package app.ext.file;

import android.content.Context;

import java.io.File;

/**
 * The app's file folders. init makes the folders the app writes into; getters return them.
 * Folders are on external app storage when it is there, else in internal storage.
 */
public class AppFileManager {
    public static final String DIR_DOWNLOAD = "download";
    public static final String DIR_IMAGE = "image";
    public static final String DIR_TEMP = "temp";

    public static volatile AppFileManager instance;

    public Context context;
    public File rootDir;

    public static AppFileManager getInstance() {
        if (instance == null) {
            synchronized (AppFileManager.class) {
                if (instance == null) {
                    instance = new AppFileManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File external = this.context.getExternalFilesDir(null);
        rootDir = external != null ? external : this.context.getFilesDir();
        getDir(DIR_DOWNLOAD);
        getDir(DIR_IMAGE);
        getDir(DIR_TEMP);
    }

    public File getRootDir() {
        return rootDir;
    }

    /**
     * The named folder under the root, made if missing; null before init.
     */
    public File getDir(String name) {
        if (rootDir == null) {
            return null;
        }
        File dir = new File(rootDir, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Same as {@link #getDir(String)}.
     */
    public File getDirectory(String name) {
        return getDir(name);
    }

    /**
     * The path of {@link #getDir(String)}; null before init.
     */
    public String getDirPath(String name) {
        File dir = getDir(name);
        return dir == null ? null : dir.getAbsolutePath();
    }
}
