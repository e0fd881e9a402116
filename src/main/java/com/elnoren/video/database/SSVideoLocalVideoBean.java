package com.elnoren.video.database;

import java.io.Serializable;

/**
 * 本地视频（下载）记录：视频id、远程地址和本地保存路径
 */
public class SSVideoLocalVideoBean implements Serializable {

    private String videoId;
    private String remoteFileUrl;
    private String localPath;

    public SSVideoLocalVideoBean() {
    }

    public SSVideoLocalVideoBean(String videoId, String remoteFileUrl, String localPath) {
        this.videoId = videoId;
        this.remoteFileUrl = remoteFileUrl;
        this.localPath = localPath;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getRemoteFileUrl() {
        return remoteFileUrl;
    }

    public void setRemoteFileUrl(String remoteFileUrl) {
        this.remoteFileUrl = remoteFileUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
