package com.elnoren.library.network;

import com.elnoren.library.exception.IOMessageException;

/**
 * The server answered, but the answer says the call failed.
 */
public class ApiException extends IOMessageException {

    public static final String DEFAULT_MESSAGE = "接口异常";

    public ApiException() {
        super(DEFAULT_MESSAGE);
    }

    public ApiException(String message) {
        super(message);
    }
}
