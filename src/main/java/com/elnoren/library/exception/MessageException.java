package com.elnoren.library.exception;

/**
 * An unchecked failure whose message is meant to be shown to the user as it is.
 */
public class MessageException extends RuntimeException {

    public MessageException() {
        super();
    }

    public MessageException(String message) {
        super(message);
    }
}
