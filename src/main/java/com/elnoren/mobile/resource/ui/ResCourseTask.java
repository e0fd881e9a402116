package com.elnoren.mobile.resource.ui;

/**
 * 课程活动资源（cataid 100000033）。extraInfo is a JSON string with url, toolbarType and content.
 */
public class ResCourseTask {

    public String title;
    public int activeType;
    public String extraInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
