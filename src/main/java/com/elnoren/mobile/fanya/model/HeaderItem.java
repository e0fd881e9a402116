package com.elnoren.mobile.fanya.model;

/**
 * One entry of the teacher course header (PPT, chapters, resources, notices...): its title and
 * icon.
 */
public class HeaderItem {

    private String title;
    private int iconRes;

    public HeaderItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
