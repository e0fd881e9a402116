package com.elnoren.download.error;

import java.io.IOException;

/**
 * Thrown by a download when the storage has no room left for the file.
 */
public class NoMemoryException extends IOException {

    public NoMemoryException(String message) {
        super(message);
    }
}
