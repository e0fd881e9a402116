package com.gartetor.loader;

/**
 * Outcome of a loader or request: a status (1 success, 0 failure), the message shown to the user,
 * the parsed data and the raw response text it was parsed from.
 */
public class Result<T> {

    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SUCCESS = 1;

    private int status;
    private String message;
    private T data;
    private String rawData;
    private String _from;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Same value as {@link #getStatus()}: some parsers name the server's "result" flag this way.
     */
    public int getResult() {
        return status;
    }

    public void setResult(int result) {
        this.status = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    /**
     * Where a list answer says its items come from (its "_from" key).
     */
    public String get_from() {
        return _from;
    }

    public void set_from(String _from) {
        this._from = _from;
    }

    @Override
    public String toString() {
        return "Result{status=" + status + ", message='" + message + "', data=" + data + '}';
    }
}
