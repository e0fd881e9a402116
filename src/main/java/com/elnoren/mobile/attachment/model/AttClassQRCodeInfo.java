package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a class invitation (QR code): the course, the class and the invite code.
 */
public class AttClassQRCodeInfo implements Parcelable {

    private String courseId;
    private String clazzId;
    private String courseName;
    private String courseLogo;
    private String courseTeacher;
    private String courseDescription;
    private String invitecode;
    private String url;

    public AttClassQRCodeInfo() {
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseLogo() {
        return courseLogo;
    }

    public void setCourseLogo(String courseLogo) {
        this.courseLogo = courseLogo;
    }

    public void setCourseTeacher(String courseTeacher) {
        this.courseTeacher = courseTeacher;
    }

    public String getCourseDescription() {
        return courseDescription;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.courseId);
        dest.writeString(this.clazzId);
        dest.writeString(this.courseName);
        dest.writeString(this.courseLogo);
        dest.writeString(this.courseTeacher);
        dest.writeString(this.courseDescription);
        dest.writeString(this.invitecode);
        dest.writeString(this.url);
    }

    protected AttClassQRCodeInfo(Parcel in) {
        this.courseId = in.readString();
        this.clazzId = in.readString();
        this.courseName = in.readString();
        this.courseLogo = in.readString();
        this.courseTeacher = in.readString();
        this.courseDescription = in.readString();
        this.invitecode = in.readString();
        this.url = in.readString();
    }

    public static final Creator<AttClassQRCodeInfo> CREATOR = new Creator<AttClassQRCodeInfo>() {
        @Override
        public AttClassQRCodeInfo createFromParcel(Parcel source) {
            return new AttClassQRCodeInfo(source);
        }

        @Override
        public AttClassQRCodeInfo[] newArray(int size) {
            return new AttClassQRCodeInfo[size];
        }
    };
}
