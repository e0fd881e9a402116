package com.elnoren.mobile.login.personalInfo;

/**
 * Plain answer {"result":1,"msg":"...","errorMsg":"..."} of the confirm links (changeUrl /
 * mergeUrl) that a phone change hands back.
 */
public class ReponseResult {

    private int result;
    private String msg;
    private String errorMsg;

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
