package com.elnoren.mobile.webapp.bean;

/**
 * One media item of the list a web page passes to the screencast protocol; parsed by Gson from the
 * page's "list" array. Duration is in milliseconds.
 */
public class ProtocalMediaData {

    public String mediaPath;
    public String mediaInfoUrl;
    public String mediaTitle;
    public long duration;
    public String mediaId;

    public String getMediaPath() {
        return mediaPath;
    }

    public String getMediaInfoUrl() {
        return mediaInfoUrl;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public long getDuration() {
        return duration;
    }

    public String getMediaId() {
        return mediaId;
    }
}
