package com.elnoren.mobile.notify.bean;

/**
 * Server answer whose data is one page of a list: {"result":1,"msg":"...","data":{"list":[...],"allCount":...}}.
 */
public class TListNewData<T> {

    private int result;
    private String msg;
    private String errorMsg;
    private DataInfo<T> data;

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

    public DataInfo<T> getData() {
        return data;
    }

    public void setData(DataInfo<T> data) {
        this.data = data;
    }
}
