package com.calvodor.sdkbase;

/**
 * Answer to a Request. The server answers a JSON object whose "code" is the result code (0 is
 * success); jsonResult keeps the whole body. A request that got no answer has http code -1 and
 * result code 1 (no network) or 2 (timed out).
 */
public class Result {

    /** The request got no answer. */
    public static final int CODE_IO_ERROR = 1;
    /** The request timed out. */
    public static final int CODE_TIMEOUT = 2;

    public int type;
    public String requesterId;
    public int httpCode = -1;
    public int resultCode = CODE_IO_ERROR;
    public String jsonResult;
    /** The request's obj, handed back to the callback. */
    public Object obj;

    public Result(Request request) {
        this.type = request.type;
        this.requesterId = request.requesterId;
        this.obj = request.obj;
    }

    public int getType() {
        return type;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getJsonResult() {
        return jsonResult;
    }
}
