package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Courses of a forwarded class.
 */
public class CourseList implements Parcelable {

    private List<ForwardCourse> data;

    public CourseList() {
    }

    public List<ForwardCourse> getData() {
        return data;
    }

    public void setData(List<ForwardCourse> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.data);
    }

    protected CourseList(Parcel in) {
        this.data = in.createTypedArrayList(ForwardCourse.CREATOR);
    }

    public static final Creator<CourseList> CREATOR = new Creator<CourseList>() {
        @Override
        public CourseList createFromParcel(Parcel source) {
            return new CourseList(source);
        }

        @Override
        public CourseList[] newArray(int size) {
            return new CourseList[size];
        }
    };
}
