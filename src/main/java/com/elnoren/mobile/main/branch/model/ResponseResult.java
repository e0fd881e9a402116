package com.elnoren.mobile.main.branch.model;

/**
 * Server answer {"result":1,"msg":"...","errorMsg":"...","data":{...}} with its data parsed to T.
 */
public class ResponseResult<T> {

    private int result;
    private String msg;
    private String errorMsg;
    private T data;
    private boolean status;
    private transient String rawData;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * The success flag of answers that give {"status":true,"data":...} instead of a result code.
     */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * The response text this answer was parsed from; set by the parser, not read from JSON.
     */
    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
