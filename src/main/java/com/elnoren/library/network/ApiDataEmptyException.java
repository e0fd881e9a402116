package com.elnoren.library.network;

/**
 * The call succeeded but carried no data where data was required.
 */
public class ApiDataEmptyException extends ApiException {

    public static final String DEFAULT_MESSAGE = "接口异常，数据为空";

    public ApiDataEmptyException() {
        super(DEFAULT_MESSAGE);
    }

    public ApiDataEmptyException(String message) {
        super(message);
    }
}
