package com.elnoren.mobile.study.home.mainpage.bean;

import com.elnoren.mobile.resource.Resource;

/**
 * One entry of a recommend column (special or group recommendation). Status tells whether the
 * user already saved the resource or joined the group.
 */
public class ColumnData {

    public static final int STATUS_NO = 0;
    public static final int STATUS_YES = 1;

    private Resource resource;
    private String sourceData;
    private int status;
    private Info info;
    // 收藏比对用的分类和 key，只在本地使用
    private transient TagInfo tagInfo;

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public String getSourceData() {
        return sourceData;
    }

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public TagInfo getTagInfo() {
        return tagInfo;
    }

    public void setTagInfo(TagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    /**
     * Display info of the entry, such as the group's title.
     */
    public static class Info {

        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
