/*
 * Wraps a directory path and creates the directory on disk only when it is asked for: getDirectory
 * calls mkdirs whenever the path does not exist. A child is built from its parent's getDirectory,
 * so making a child creates the parent right away, while the child itself is created only on its
 * own getDirectory call.
 */
package com.elnoren.android.file;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.Serializable;

/**
 * 文件夹
 */
public class FileDirectory implements Serializable {

    public File directory;

    public FileDirectory(@NonNull File directory) {
        this.directory = directory;
    }

    public FileDirectory(@NonNull FileDirectory parent, @NonNull String child) {
        directory = new File(parent.getDirectory(), child);
    }

    @NonNull
    public FileDirectory createDirectory(@NonNull String child) {
        return new FileDirectory(this, child);
    }

    @NonNull
    public File getDirectory() {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }
}
