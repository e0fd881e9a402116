package com.elnoren.mobile.login;

/**
 * Posted on the EventBus when a page reports a new real-name certification status of the account:
 * the status and the raw data the page sent.
 */
public class RefreshDataEvent {

    public int certifyStatus;
    public String data;

    public RefreshDataEvent(int certifyStatus, String data) {
        this.certifyStatus = certifyStatus;
        this.data = data;
    }

    public int getCertifyStatus() {
        return certifyStatus;
    }

    public String getData() {
        return data;
    }
}
