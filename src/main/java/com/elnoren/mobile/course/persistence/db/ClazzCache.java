package com.elnoren.mobile.course.persistence.db;

import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * 班级缓存: one class of a course as the current user (puid) last saw it.
 */
@Entity(primaryKeys = {"puid", "classId", "courseId"})
public class ClazzCache {
    @NonNull
    public String courseId = "";
    @NonNull
    public String classId = "";
    public boolean isMirror;
    public String fid;
    public String chatid;
    public String bbsid;
    public String courseName;
    public String clazzName;
    public String teacherfactor;
    public String imgUrl;
    /**
     * The user's role in the class; 1, 2 and 3 are teaching roles.
     */
    public int role;
    public String personid;
    @NonNull
    public String puid = "";
    public long updateTime;

    public String getCourseId() {
        return courseId;
    }

    public String getClassId() {
        return classId;
    }

    public String getChatid() {
        return chatid;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getClazzName() {
        return clazzName;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getRole() {
        return role;
    }
}
