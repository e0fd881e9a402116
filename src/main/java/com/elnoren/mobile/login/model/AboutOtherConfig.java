package com.elnoren.mobile.login.model;

/**
 * Which sections of another user's profile are shown ("aboutOthersConfig" of the promotion
 * data): 0 hides a section, any other value shows it.
 */
public class AboutOtherConfig {

    private int showSpecialList;
    private int showNewestNote;
    private int showJoinCircles;
    private int showManageCircles;
    private int showsubscribe;
    private int showFollowers;

    public int getShowSpecialList() {
        return showSpecialList;
    }

    public void setShowSpecialList(int showSpecialList) {
        this.showSpecialList = showSpecialList;
    }

    public int getShowNewestNote() {
        return showNewestNote;
    }

    public void setShowNewestNote(int showNewestNote) {
        this.showNewestNote = showNewestNote;
    }

    public int getShowJoinCircles() {
        return showJoinCircles;
    }

    public void setShowJoinCircles(int showJoinCircles) {
        this.showJoinCircles = showJoinCircles;
    }

    public int getShowManageCircles() {
        return showManageCircles;
    }

    public void setShowManageCircles(int showManageCircles) {
        this.showManageCircles = showManageCircles;
    }

    public int getShowsubscribe() {
        return showsubscribe;
    }

    public void setShowsubscribe(int showsubscribe) {
        this.showsubscribe = showsubscribe;
    }

    public int getShowFollowers() {
        return showFollowers;
    }

    public void setShowFollowers(int showFollowers) {
        this.showFollowers = showFollowers;
    }
}
