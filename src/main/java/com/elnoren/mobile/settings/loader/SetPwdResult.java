package com.elnoren.mobile.settings.loader;

/**
 * Answer to setting or changing the password: result true on success, mes the server's message,
 * errorMsg the reason of a failure.
 */
public class SetPwdResult {

    private boolean result;
    private String mes;
    private String errorMsg;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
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
