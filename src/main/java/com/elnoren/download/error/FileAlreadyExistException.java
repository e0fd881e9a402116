package com.elnoren.download.error;

import java.io.IOException;

/**
 * Thrown by a download whose target file is already complete on disk.
 */
public class FileAlreadyExistException extends IOException {

    public FileAlreadyExistException(String path) {
        super("file already exists: " + path);
    }
}
