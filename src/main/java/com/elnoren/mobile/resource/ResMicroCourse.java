package com.elnoren.mobile.resource;

/**
 * 微课资源（cataid 100000026）。Stored as the Gson JSON of this object in Resource.content,
 * so the field names are the JSON names.
 */
public class ResMicroCourse {

    public String uuid;
    public String title;
    public String cover;
    public String url;
    public String puid;
    public long insertTime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }
}
