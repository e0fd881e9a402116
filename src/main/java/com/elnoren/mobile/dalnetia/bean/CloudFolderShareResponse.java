package com.elnoren.mobile.dalnetia.bean;

/**
 * The cloud disk's answer to a share lookup (checked and created when missing): the folder's
 * share when result is true.
 */
public class CloudFolderShareResponse extends CloudBaseResponse {

    public FolderShare data;

    public FolderShare getData() {
        return data;
    }

    public void setData(FolderShare data) {
        this.data = data;
    }
}
