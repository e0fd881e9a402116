package com.elnoren.mobile.group.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Course;

/**
 * The course a course group belongs to, handed to the group's topic list: the user's role in the
 * course, the classes as JSON, the course id, the colour position and a small copy of the course.
 */
public class CourseGroupInfo implements Parcelable {

    private int role;
    private String classInfos;
    private String courseId;
    private int position;
    private Course simpleCourseInfo;

    public CourseGroupInfo() {
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getClassInfos() {
        return classInfos;
    }

    public void setClassInfos(String classInfos) {
        this.classInfos = classInfos;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Course getSimpleCourseInfo() {
        return simpleCourseInfo;
    }

    public void setSimpleCourseInfo(Course simpleCourseInfo) {
        this.simpleCourseInfo = simpleCourseInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.role);
        dest.writeString(this.classInfos);
        dest.writeString(this.courseId);
        dest.writeInt(this.position);
        dest.writeParcelable(this.simpleCourseInfo, flags);
    }

    protected CourseGroupInfo(Parcel in) {
        this.role = in.readInt();
        this.classInfos = in.readString();
        this.courseId = in.readString();
        this.position = in.readInt();
        this.simpleCourseInfo = in.readParcelable(Course.class.getClassLoader());
    }

    public static final Creator<CourseGroupInfo> CREATOR = new Creator<CourseGroupInfo>() {
        @Override
        public CourseGroupInfo createFromParcel(Parcel source) {
            return new CourseGroupInfo(source);
        }

        @Override
        public CourseGroupInfo[] newArray(int size) {
            return new CourseGroupInfo[size];
        }
    };
}
