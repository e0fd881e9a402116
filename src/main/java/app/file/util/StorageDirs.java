/*
 * Builds FileDirectory objects for the app's four storage roots, all taken from the Context:
 * internal cache, internal files, external cache and external files. Each subdirectory method
 * starts at one root, calls createDirectory for the first-level name, and passes the result to
 * nestDirectories for any deeper levels. The string constants give default first-level names for
 * temporary, image, video, audio and log folders.
 */
package app.file.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.android.file.FileDirectory;

/**
 * 存储目录
 */
public class StorageDirs {

    // 默认临时缓存目录名
    public static final String tempDir = "temp";

    // 默认图片缓存目录名
    public static final String imageDir = "image";

    // 默认视频缓存目录名
    public static final String videoDir = "video";

    // 默认音频缓存目录名
    public static final String audioDir = "audio";

    // 默认日志缓存目录名
    public static final String logDir = "log";

    /**
     * 内部缓存目录
     */
    public static FileDirectory cacheDirectory(@NonNull Context context) {
        return new FileDirectory(context.getCacheDir());
    }

    /**
     * 内部私有文件目录
     */
    public static FileDirectory filesDirectory(@NonNull Context context) {
        return new FileDirectory(context.getFilesDir());
    }

    /**
     * 外部缓存目录
     */
    public static FileDirectory externalCacheDirectory(@NonNull Context context) {
        // getExternalCacheDir and getExternalFilesDir can return null when shared storage is
        // unavailable; that value is passed to FileDirectory as it is.
        return new FileDirectory(context.getExternalCacheDir());
    }

    /**
     * 外部文件目录
     */
    public static FileDirectory externalFilesDirectory(@NonNull Context context) {
        return new FileDirectory(context.getExternalFilesDir(null));
    }

    /**
     * 在内部缓存位置创建子目录
     *
     * @param name     第一级目录名
     * @param subDirs  嵌套子目录
     */
    public static FileDirectory cacheSubdirectory(@NonNull Context context, @NonNull String name, @Nullable String... subDirs) {
        // For name "image" and subDirs "user" and "thumbs", the result is image/user/thumbs under
        // the cache root. Each level comes from createDirectory on the level before it.
        return nestDirectories(cacheDirectory(context).createDirectory(name), subDirs);
    }

    /**
     * 在内部私有文件位置创建子目录
     *
     * @param name    第一级目录名
     * @param subDirs 嵌套子目录
     */
    public static FileDirectory filesSubdirectory(@NonNull Context context, @NonNull String name, @Nullable String... subDirs) {
        return nestDirectories(filesDirectory(context).createDirectory(name), subDirs);
    }

    /**
     * 在外部缓存位置创建子目录
     *
     * @param name    第一级目录名
     * @param subDirs 嵌套子目录
     */
    public static FileDirectory externalCacheSubdirectory(@NonNull Context context, @NonNull String name, @Nullable String... subDirs) {
        return nestDirectories(externalCacheDirectory(context).createDirectory(name), subDirs);
    }

    /**
     * 在外部文件位置创建子目录
     *
     * @param name    第一级目录名
     * @param subDirs 嵌套子目录
     */
    public static FileDirectory externalFilesSubdirectory(@NonNull Context context, @NonNull String name, @Nullable String... subDirs) {
        return nestDirectories(externalFilesDirectory(context).createDirectory(name), subDirs);
    }

    /**
     * 嵌套多级子目录
     *
     * @param parent  父目录
     * @param subDirs 子目录数组
     */
    public static FileDirectory nestDirectories(@NonNull FileDirectory parent, @Nullable String... subDirs) {
        FileDirectory directory = parent;
        if (subDirs != null) {
            for (final String subDir : subDirs) {
                // Null entries are skipped, so ("a", null, "b") nests as a/b. A null or empty
                // array returns parent unchanged.
                if (subDir == null) continue;
                directory = directory.createDirectory(subDir);
            }
        }
        return directory;
    }
}
