package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chapter replay played from its downloaded and unpacked files.
 */
public class Rk46LocalParams implements Parcelable {

    public static final Creator<Rk46LocalParams> CREATOR = new Creator<Rk46LocalParams>() {
        @Override
        public Rk46LocalParams createFromParcel(Parcel in) {
            return new Rk46LocalParams(in);
        }

        @Override
        public Rk46LocalParams[] newArray(int size) {
            return new Rk46LocalParams[size];
        }
    };
    public String courseId;
    public String chapterId;
    public String courseName;
    public String filePath;
    public String subRoomId;

    public Rk46LocalParams() {
    }

    protected Rk46LocalParams(Parcel in) {
        courseId = in.readString();
        chapterId = in.readString();
        courseName = in.readString();
        filePath = in.readString();
        subRoomId = in.readString();
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSubRoomId() {
        return subRoomId;
    }

    public void setSubRoomId(String subRoomId) {
        this.subRoomId = subRoomId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseId);
        dest.writeString(chapterId);
        dest.writeString(courseName);
        dest.writeString(filePath);
        dest.writeString(subRoomId);
    }
}
