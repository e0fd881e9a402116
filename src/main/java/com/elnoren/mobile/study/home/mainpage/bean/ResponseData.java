package com.elnoren.mobile.study.home.mainpage.bean;

/**
 * The recommend service's envelope: a status flag, a message and the data.
 */
public class ResponseData<T> {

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
