package com.gartetor.to;

/**
 * Server answer {"result":1,"msg":"...","errorMsg":"...","data":{...}} with its data parsed to T.
 */
public class TData<T> {

    private int result;
    private String msg;
    private String errorMsg;
    private T data;
    private transient String json;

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
     * The raw JSON the answer was parsed from, kept where a caller re-reads it.
     */
    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
