package com.elnoren.mobile.group.bean;

/**
 * Details of a group error answer; errorCode -2 means the group must be joined first.
 */
public class ErrorMsgBean {
    public int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
