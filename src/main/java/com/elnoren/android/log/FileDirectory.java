/*
 * Wraps a File and creates the directory on demand when getDirectory is called. createDirectory
 * returns a wrapper for a child path; building it calls the parent's getDirectory, so the parent
 * exists at that point while the child is created only on its own first getDirectory.
 */
package com.elnoren.android.log;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.Serializable;

public class FileDirectory implements Serializable {

    public File directory;

    public FileDirectory(@NonNull File directory) {
        this.directory = directory;
    }

    public FileDirectory(@NonNull FileDirectory dir, @NonNull String directory) {
        this.directory = new File(dir.getDirectory(), directory);
    }

    @NonNull
    public File getDirectory() {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    @NonNull
    public FileDirectory createDirectory(@NonNull String directory) {
        return new FileDirectory(this, directory);
    }

}
