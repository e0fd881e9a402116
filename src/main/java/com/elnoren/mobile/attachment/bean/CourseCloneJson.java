package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The clone data of a course-clone card, handed to the clone screen.
 */
public class CourseCloneJson implements Parcelable {

    public CourseCloneJson() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected CourseCloneJson(Parcel in) {
    }

    public static final Creator<CourseCloneJson> CREATOR = new Creator<CourseCloneJson>() {
        @Override
        public CourseCloneJson createFromParcel(Parcel source) {
            return new CourseCloneJson(source);
        }

        @Override
        public CourseCloneJson[] newArray(int size) {
            return new CourseCloneJson[size];
        }
    };
}
