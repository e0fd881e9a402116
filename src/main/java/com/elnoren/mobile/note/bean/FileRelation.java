package com.elnoren.mobile.note.bean;

/**
 * Links a local file to its uploaded copy: the remote url, the crc the server gave it, its suffix
 * and the cloud object id. Kept in the file database so a file is not uploaded twice.
 */
public class FileRelation {
    public String localPath;
    public String url;
    public String crc;
    public String suffix;
    public String objectid;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }
}
