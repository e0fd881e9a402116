package com.elnoren.mobile.study.home.mainpage.bean;

/**
 * Category id and key of a column's resource, matched against the saved resources.
 */
public class TagInfo {

    private String cataid;
    private String key;

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
