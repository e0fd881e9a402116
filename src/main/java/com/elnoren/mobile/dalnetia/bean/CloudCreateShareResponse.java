package com.elnoren.mobile.dalnetia.bean;

/**
 * The cloud disk's answer to opening a share: the new share when result is true.
 */
public class CloudCreateShareResponse extends CloudBaseResponse {

    public FolderShare data;

    public FolderShare getData() {
        return data;
    }

    public void setData(FolderShare data) {
        this.data = data;
    }
}
