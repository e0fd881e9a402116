package com.elnoren.fanya.common.model;

/**
 * 章节的附件（章节视频）：按 objectid 下载和播放
 */
public class Attachment extends BaseGearBean {

    public String objectid;

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }
}
