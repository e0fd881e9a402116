package com.elnoren.mobile.study.home.config.bean;

/**
 * One banner of the home page header, as the banner config answer lists it.
 */
public class BannerBean {

    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
