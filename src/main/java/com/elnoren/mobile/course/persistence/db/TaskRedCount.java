package com.elnoren.mobile.course.persistence.db;

import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * 任务红点: whether the user (puid) has opened a class activity (aid); read 1 read, 0 unread.
 * startTime is the activity's start, which decides whether it can still count as new.
 */
@Entity(primaryKeys = {"puid", "aid"})
public class TaskRedCount {
    @NonNull
    public String puid = "";
    @NonNull
    public String aid = "";
    public String courseId;
    public String classId;
    public int read;
    public long startTime;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
