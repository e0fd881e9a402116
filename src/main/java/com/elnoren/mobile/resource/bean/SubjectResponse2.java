package com.elnoren.mobile.resource.bean;

/**
 * Answer of the import/add-resource requests, which report status 1 on success and a msg.
 */
public class SubjectResponse2 {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
