package com.elnoren.library.data;

/**
 * Server answer {"result":1,"msg":"...","errorMsg":"...","data":{...}} with its data parsed to T.
 */
public class DataModel<T> {

    private int result;
    private String msg;
    private String errorMsg;
    private T data;
    private int totalCount;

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

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
