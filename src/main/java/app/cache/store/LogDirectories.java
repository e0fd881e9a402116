/*
 * Turns an Android Context into its four app storage roots (internal cache, internal files,
 * external cache, external files), each wrapped as a FileDirectory, and builds nested
 * subdirectories under them. Each Subdirectory method first creates the category folder under its
 * root. It then walks the optional path segments through resolveDirectory and returns the final
 * File. ensureDirectory does the same walk with plain File objects and creates the whole chain at
 * the end.
 */
package app.cache.store;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.android.log.FileDirectory;

import java.io.File;

public class LogDirectories {

    public static FileDirectory cacheDirectory(@NonNull Context context) {
        return new FileDirectory(context.getCacheDir());
    }

    public static FileDirectory filesDirectory(@NonNull Context context) {
        return new FileDirectory(context.getFilesDir());
    }

    public static FileDirectory externalCacheDirectory(@NonNull Context context) {
        // getExternalCacheDir returns null when shared storage is not available, so the
        // FileDirectory may wrap null.
        return new FileDirectory(context.getExternalCacheDir());
    }

    public static FileDirectory externalFilesDirectory(@NonNull Context context) {
        // A null type asks for the root of the app's external files area rather than a typed
        // folder such as pictures.
        return new FileDirectory(context.getExternalFilesDir(null));
    }

    public static File cacheSubdirectory(@NonNull Context context, @NonNull String category, @Nullable String... path) {
        FileDirectory directory = cacheDirectory(context)
                .createDirectory(category);

        directory = resolveDirectory(directory, path);

        return directory.getDirectory();
    }

    public static File filesSubdirectory(@NonNull Context context, @NonNull String category, @Nullable String... path) {
        FileDirectory directory = filesDirectory(context)
                .createDirectory(category);

        directory = resolveDirectory(directory, path);

        return directory.getDirectory();
    }

    public static File externalCacheSubdirectory(@NonNull Context context, @NonNull String category, @Nullable String... path) {
        FileDirectory directory = externalCacheDirectory(context)
                .createDirectory(category);

        directory = resolveDirectory(directory, path);

        return directory.getDirectory();
    }

    public static File externalFilesSubdirectory(@NonNull Context context, @NonNull String category, @Nullable String... path) {
        FileDirectory directory = externalFilesDirectory(context)
                .createDirectory(category);

        directory = resolveDirectory(directory, path);

        return directory.getDirectory();
    }

    /**
     * A null array or null segments are skipped, so the segments ("a", null, "b") give root/a/b.
     * Each step replaces directory with the child that createDirectory returns.
     */
    public static FileDirectory resolveDirectory(@NonNull FileDirectory directory, @Nullable String... paths) {
        if (paths != null) {
            for (String path : paths) {
                if (path != null) {
                    directory = directory.createDirectory(path);
                }
            }
        }

        return directory;
    }

    public static File ensureDirectory(@NonNull File directory, @Nullable String... paths) {
        if (paths != null) {
            for (String path : paths) {
                if (path != null) {
                    // Only File paths are built inside the loop; nothing touches the disk until
                    // the existence check below.
                    directory = new File(directory, path);
                }
            }
        }

        // Only the final path is checked, because mkdirs creates every missing parent in one call.
        if (!directory.exists()) {
            directory.mkdirs();
        }

        return directory;
    }

}
