package com.elnoren.mobile.dalnetia.bean;

/**
 * The cloud disk's answer to unpacking an archive. code 1: still being unpacked, ask again;
 * code 2: done, data is the folder holding the unpacked files.
 */
public class CloudZipResponse extends CloudBaseResponse {

    public int code;
    public DalneTiaFile1 data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DalneTiaFile1 getData() {
        return data;
    }

    public void setData(DalneTiaFile1 data) {
        this.data = data;
    }
}
