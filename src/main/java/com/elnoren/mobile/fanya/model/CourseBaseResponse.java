package com.elnoren.mobile.fanya.model;

/**
 * Course server answer: older endpoints report {"status":true,"msg":"..."}, newer ones
 * {"result":1,"msg":"...","errorMsg":"..."}.
 */
public class CourseBaseResponse {

    private boolean status;
    private int result;
    private String msg;
    private String errorMsg;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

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
}
