package com.elnoren.fanya.aphone.ui.chapter.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Course;

/**
 * The course a course screen is opened for, passed between screens in a bundle; the getters read
 * the course's id, name, unit fid and mirror flag (isMirror 1).
 */
public class CourseParams implements Parcelable {

    private Course course;

    public CourseParams(Course course) {
        this.course = course;
    }

    protected CourseParams(Parcel in) {
        course = in.readParcelable(Course.class.getClassLoader());
    }

    public Course getCourse() {
        return course;
    }

    public String getCourseId() {
        return course == null ? null : course.id;
    }

    public String getCourseName() {
        return course == null ? null : course.name;
    }

    public String getFid() {
        return course == null ? null : course.fid;
    }

    public int getMirror() {
        return course == null ? 0 : course.isMirror;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(course, flags);
    }

    public static final Creator<CourseParams> CREATOR = new Creator<CourseParams>() {
        @Override
        public CourseParams createFromParcel(Parcel in) {
            return new CourseParams(in);
        }

        @Override
        public CourseParams[] newArray(int size) {
            return new CourseParams[size];
        }
    };
}
