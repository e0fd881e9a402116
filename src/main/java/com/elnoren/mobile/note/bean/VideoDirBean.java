package com.elnoren.mobile.note.bean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 含有视频的本地目录及其中的视频,按目录名排序
 */
public class VideoDirBean implements Comparable<VideoDirBean> {

    private File dir;
    private List<VideoFileBean> videoList = new ArrayList<>();

    public VideoDirBean(File dir) {
        this.dir = dir;
    }

    public File getDir() {
        return dir;
    }

    public String getName() {
        return dir.getName();
    }

    public List<VideoFileBean> getVideoList() {
        return videoList;
    }

    @Override
    public int compareTo(VideoDirBean other) {
        return getName().compareToIgnoreCase(other.getName());
    }
}
