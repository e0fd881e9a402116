package com.elnoren.mobile.live;

/**
 * Thrown by the live controller and player when a live can't be opened, switched or handled.
 */
public class LiveException extends Exception {

    public LiveException(String message) {
        super(message);
    }

    public LiveException(String message, Throwable cause) {
        super(message, cause);
    }
}
