package com.elnoren.mobile.player.course.db;

import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * Where a user stopped in one course video of one chapter: last position and the furthest
 * position played, both in milliseconds.
 */
@Entity(tableName = "course_play_record", primaryKeys = {"videoId", "chapterId", "puid"})
public class CoursePlayRecord {

    @NonNull
    private String videoId = "";
    @NonNull
    private String chapterId = "";
    @NonNull
    private String puid = "";
    private long playingTime;
    private long maxPlayedTime;
    private long duration;
    private long insertTime;
    private String videoName;

    @NonNull
    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(@NonNull String videoId) {
        this.videoId = videoId;
    }

    @NonNull
    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(@NonNull String chapterId) {
        this.chapterId = chapterId;
    }

    @NonNull
    public String getPuid() {
        return puid;
    }

    public void setPuid(@NonNull String puid) {
        this.puid = puid;
    }

    public long getPlayingTime() {
        return playingTime;
    }

    public void setPlayingTime(long playingTime) {
        this.playingTime = playingTime;
    }

    public long getMaxPlayedTime() {
        return maxPlayedTime;
    }

    public void setMaxPlayedTime(long maxPlayedTime) {
        this.maxPlayedTime = maxPlayedTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
}
