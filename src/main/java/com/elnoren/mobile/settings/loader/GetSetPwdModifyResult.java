package com.elnoren.mobile.settings.loader;

/**
 * Answer to modifying the password: result 1 on success and -1 on a failed request, mes the
 * server's message, errorMsg the reason of a failure.
 */
public class GetSetPwdModifyResult {

    private int result;
    private String mes;
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
