package com.elnoren.mobile.dalnetia.bean;

/**
 * The cloud disk's answer to creating or renaming a folder or file: the folder or file as it now
 * stands when result is true.
 */
public class CloudCreateFolderResponse extends CloudBaseResponse {

    public DalneTiaFile1 data;

    public DalneTiaFile1 getData() {
        return data;
    }

    public void setData(DalneTiaFile1 data) {
        this.data = data;
    }
}
