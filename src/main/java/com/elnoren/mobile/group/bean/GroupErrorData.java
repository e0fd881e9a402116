package com.elnoren.mobile.group.bean;

/**
 * Error answer of a group's topic list: the text to show (errorMsg) and the details (msg), whose
 * errorCode -2 means the group must be joined first.
 */
public class GroupErrorData {
    public String errorMsg;
    public ErrorMsgBean msg;

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public ErrorMsgBean getMsg() {
        return msg;
    }

    public void setMsg(ErrorMsgBean msg) {
        this.msg = msg;
    }
}
