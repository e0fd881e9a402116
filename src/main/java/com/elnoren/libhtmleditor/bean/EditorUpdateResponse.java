package com.elnoren.libhtmleditor.bean;

/**
 * Plugin update answer: the newest version number and the zip to download for it.
 */
public class EditorUpdateResponse {
    private int version;
    private String downloadUrl;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
