package com.elnoren.study.account;

/**
 * Answer of a passport login step: whether it passed, the message to show when it did not, and
 * the URL of the next step (the ticket page that signs the session in).
 */
public class PassportResult {
    public boolean status;
    public String msg;
    public String url;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
