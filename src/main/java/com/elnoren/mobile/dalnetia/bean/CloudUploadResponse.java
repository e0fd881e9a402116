package com.elnoren.mobile.dalnetia.bean;

/**
 * The cloud disk's answer to an upload or a create-from-CRC: the new file when result is true.
 */
public class CloudUploadResponse extends CloudBaseResponse {

    public DalneTiaFile1 data;

    public DalneTiaFile1 getData() {
        return data;
    }

    public void setData(DalneTiaFile1 data) {
        this.data = data;
    }
}
