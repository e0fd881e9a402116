package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.CourseCloneJson;

/**
 * Attachment card inviting to clone a course: the course shown and the clone data sent along.
 */
public class AttCourseCloneInfo implements Parcelable {

    private String courseId;
    private String courseName;
    private String courseLogo;
    private String courseTeacher;
    private CourseCloneJson cloneJson;

    public AttCourseCloneInfo() {
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseLogo() {
        return courseLogo;
    }

    public String getCourseTeacher() {
        return courseTeacher;
    }

    public CourseCloneJson getCloneJson() {
        return cloneJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.courseId);
        dest.writeString(this.courseName);
        dest.writeString(this.courseLogo);
        dest.writeString(this.courseTeacher);
        dest.writeParcelable(this.cloneJson, flags);
    }

    protected AttCourseCloneInfo(Parcel in) {
        this.courseId = in.readString();
        this.courseName = in.readString();
        this.courseLogo = in.readString();
        this.courseTeacher = in.readString();
        this.cloneJson = in.readParcelable(CourseCloneJson.class.getClassLoader());
    }

    public static final Creator<AttCourseCloneInfo> CREATOR = new Creator<AttCourseCloneInfo>() {
        @Override
        public AttCourseCloneInfo createFromParcel(Parcel source) {
            return new AttCourseCloneInfo(source);
        }

        @Override
        public AttCourseCloneInfo[] newArray(int size) {
            return new AttCourseCloneInfo[size];
        }
    };
}
