package com.elnoren.library.exception;

import java.io.IOException;

/**
 * An I/O failure whose message is meant to be shown to the user as it is.
 */
public class IOMessageException extends IOException {

    public IOMessageException() {
        super();
    }

    public IOMessageException(String message) {
        super(message);
    }

    public IOMessageException(String message, Throwable cause) {
        super(message, cause);
    }
}
