package com.elnoren.video.database;

import java.io.Serializable;

/**
 * 播放列表中的一集：集数、标题和播放地址
 */
public class SSVideoPlayListBean implements Serializable {

    private String videoId;
    private String videoName;
    private String playUrl;
    // 在整个系列中的集数，从 1 开始
    private int episode;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }
}
