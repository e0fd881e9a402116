package com.elnoren.mobile.audioplayer;

/**
 * What a PlaybackEventDispatcher found out about the entry to play: the address it plays from and
 * its duration in milliseconds (0 when unknown).
 */
public class AudioExtField {

    private String url;
    private long duration;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
