package com.gartetor.to;

/**
 * Server answer with an error code and a success message besides the payload:
 * {"result":1,"msg":{...},"msgOk":"...","errorMsg":"...","errorCode":"-3"}.
 */
public class TMsgNew {

    private int result;
    private Object msg;
    private String msgOk;
    private String errorMsg;
    private String errorCode;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public String getMsgOk() {
        return msgOk;
    }

    public void setMsgOk(String msgOk) {
        this.msgOk = msgOk;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
