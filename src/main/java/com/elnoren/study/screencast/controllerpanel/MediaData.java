package com.elnoren.study.screencast.controllerpanel;

import java.io.Serializable;

/**
 * One audio/video item of a play or cast list. mediaPath is the playable URL; while it is empty
 * the URL is still to be resolved from mediaInfoUrl. Duration is in milliseconds.
 */
public class MediaData implements Serializable {

    private String mediaPath;
    private String mediaInfoUrl;
    private String title;
    private long duration;
    private String mediaId;
    private String objectId;

    public MediaData() {
    }

    public MediaData(String mediaPath, String mediaInfoUrl, String title) {
        this.mediaPath = mediaPath;
        this.mediaInfoUrl = mediaInfoUrl;
        this.title = title;
    }

    public MediaData(String mediaPath, String mediaInfoUrl, String title, long duration, String mediaId) {
        this(mediaPath, mediaInfoUrl, title);
        this.duration = duration;
        this.mediaId = mediaId;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getMediaInfoUrl() {
        return mediaInfoUrl;
    }

    public void setMediaInfoUrl(String mediaInfoUrl) {
        this.mediaInfoUrl = mediaInfoUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
