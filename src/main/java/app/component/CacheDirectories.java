/*
 * Resolves folders for one component by passing the owning context's application and key, plus any
 * subpath segments, to StorageDirs and returning the File from the result's getDirectory. The
 * context is read on every call, so each lookup uses whatever application and key that context
 * holds at that moment.
 */
package app.component;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.file.util.StorageDirs;

import java.io.File;

public class CacheDirectories {
    /**
     * Set once by ComponentContext's constructor to the context that owns this object.
     */
    public ComponentContext context;

    public CacheDirectories(@NonNull ComponentContext context) {
        this.context = context;
    }

    @NonNull
    public File filesDir(@Nullable String... subpath) {
        return StorageDirs.filesSubdirectory(context.getApplication(), context.getKey(), subpath).getDirectory();
    }

    @NonNull
    public File cacheDir(@Nullable String... subpath) {
        return StorageDirs.externalCacheSubdirectory(context.getApplication(), context.getKey(), subpath).getDirectory();
    }

    @NonNull
    public File externalFilesDir(@Nullable String... subpath) {
        return StorageDirs.externalFilesSubdirectory(context.getApplication(), context.getKey(), subpath).getDirectory();
    }

    @NonNull
    public File externalCacheDir(@Nullable String... subpath) {
        return StorageDirs.externalCacheSubdirectory(context.getApplication(), context.getKey(), subpath).getDirectory();
    }

    /**
     * A named folder among the component's files, made if missing.
     */
    @NonNull
    public File getDirectory(@NonNull String name) {
        return filesDir(name);
    }

    /**
     * Same result as getDirectory, which resolves the name as a single subpath under filesDir.
     */
    @NonNull
    public File getDir(@NonNull String name) {
        return getDirectory(name);
    }
}
