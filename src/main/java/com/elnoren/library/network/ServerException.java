package com.elnoren.library.network;

import com.elnoren.library.exception.IOMessageException;

import okhttp3.ResponseBody;

/**
 * An HTTP answer outside 2xx. The message carries the status code, e.g. "服务异常，请稍后再试(500)";
 * the code is -1 when it is not known.
 */
public class ServerException extends IOMessageException {

    public static final String DEFAULT_MESSAGE = "服务异常，请稍后再试";

    public final int code;

    public ServerException(int code) {
        super(DEFAULT_MESSAGE + "(" + code + ")");
        this.code = code;
    }

    /**
     * For an error body without its status code.
     */
    public ServerException(ResponseBody errorBody) {
        super(DEFAULT_MESSAGE);
        this.code = -1;
        if (errorBody != null) {
            errorBody.close();
        }
    }

    public int getCode() {
        return code;
    }
}
