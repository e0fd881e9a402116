package com.gartetor.to;

/**
 * Server answer whose data is one page of a list paged by offset:
 * {"result":1,"data":{"list":[...],"poff":{"lastValue":...,"lastPage":0}}}.
 */
public class TDataPageOffList<T> {

    private int result;
    private String msg;
    private String errorMsg;
    private TPageOffList<T> data;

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

    public TPageOffList<T> getData() {
        return data;
    }

    public void setData(TPageOffList<T> data) {
        this.data = data;
    }
}
