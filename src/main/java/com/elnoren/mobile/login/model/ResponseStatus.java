package com.elnoren.mobile.login.model;

/**
 * Server answer {"status":true,"msg":"...","data":...} with its data parsed to T.
 */
public class ResponseStatus<T> {

    private boolean status;
    private String msg;
    private T data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
