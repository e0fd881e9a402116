package com.elnoren.mobile.note.bean;

import java.io.File;

/**
 * 本地的一个视频文件
 */
public class VideoFileBean {

    private String path;

    public VideoFileBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return path == null ? null : new File(path).getName();
    }
}
