package com.elnoren.fanya.common.model;

/**
 * 精品课程资源（cataid 100000027），opened by its url in the web viewer.
 */
public class ExcellentCourse {

    public String name;
    public String url;
    public String imageurl;
    public String teacherfactor;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }
}
