package com.elnoren.mobile.group;

/**
 * Where an icon comes from: an image url, or a drawable resource when there is no url.
 */
public class ImageSrc {

    private String url;
    private int resouceId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getResouceId() {
        return resouceId;
    }

    public void setResouceId(int resouceId) {
        this.resouceId = resouceId;
    }
}
