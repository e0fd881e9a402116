package com.elnoren.mobile.resource;

/**
 * 视频专辑资源（cataid 100000016），read from the seriesid, title, imgUrl, creator, candownload and
 * videoItemUrl keys of Resource.content.
 */
public class ResVideo {

    public String seriesid;
    public String title;
    public String imgUrl;
    public String creator;
    public int candownload;
    public String videoItemUrl;

    public String getSeriesid() {
        return seriesid;
    }

    public void setSeriesid(String seriesid) {
        this.seriesid = seriesid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getCandownload() {
        return candownload;
    }

    public void setCandownload(int candownload) {
        this.candownload = candownload;
    }

    public String getVideoItemUrl() {
        return videoItemUrl;
    }

    public void setVideoItemUrl(String videoItemUrl) {
        this.videoItemUrl = videoItemUrl;
    }
}
