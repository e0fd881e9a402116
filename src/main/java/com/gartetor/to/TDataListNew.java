package com.gartetor.to;

import java.util.List;

/**
 * Server answer whose data is a plain JSON array: {"result":1,"data":[...]}.
 */
public class TDataListNew<T> {

    private int result;
    private String msg;
    private String errorMsg;
    private List<T> data;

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

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
