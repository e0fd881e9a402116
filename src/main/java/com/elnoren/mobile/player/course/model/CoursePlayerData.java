package com.elnoren.mobile.player.course.model;

/**
 * What a page hands to CoursePlayerActivity (through the "CoursePlayer" cache key): the video JSON,
 * its title and where the player was opened from.
 */
public class CoursePlayerData {

    private String videoJson;
    private String videoTitle;
    private String comeFrom;

    public String getVideoJson() {
        return videoJson;
    }

    public void setVideoJson(String videoJson) {
        this.videoJson = videoJson;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }
}
