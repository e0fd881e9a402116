package com.elnoren.mobile.audioplayer;

/**
 * One entry of the audio player's playlist: its title, its duration (milliseconds, or the text
 * shown for it), and where it plays from: data (a local path or media path) or url.
 */
public class Audio {

    private String title;
    private String durationStr;
    private long duration;
    private String data;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDurationStr() {
        return durationStr;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
