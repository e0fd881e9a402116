package com.elnoren.download.entity;

import java.io.Serializable;

/**
 * The stored state of one download: its task id, the address it is read from, and how many bytes
 * of how many are on disk.
 */
public class DownloadFileInfo implements Serializable {

    public String id;
    public String url;
    public long existLen;
    public long totalLen;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getExistLen() {
        return existLen;
    }

    public void setExistLen(long existLen) {
        this.existLen = existLen;
    }

    public long getTotalLen() {
        return totalLen;
    }

    public void setTotalLen(long totalLen) {
        this.totalLen = totalLen;
    }
}
