package com.elnoren.mobile.push.po;

/**
 * Texts of an app alert dialog; empty button titles fall back to the app's own.
 */
public class AppAlertInfo {
    private String title;
    private String msg;
    private String okTitle;
    private String cancelTitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getOkTitle() {
        return okTitle;
    }

    public void setOkTitle(String okTitle) {
        this.okTitle = okTitle;
    }

    public String getCancelTitle() {
        return cancelTitle;
    }

    public void setCancelTitle(String cancelTitle) {
        this.cancelTitle = cancelTitle;
    }
}
