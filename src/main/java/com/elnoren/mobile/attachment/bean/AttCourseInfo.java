/*
 * Carries bbsid, course and class ids, a course name, an image URL and teacherfactor as plain
 * strings, and passes them between Android components through a Parcel. Each field is also marked
 * with ApiField. writeToParcel and the Parcel constructor both handle the fields in declaration
 * order, and they must stay aligned whenever a field changes.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import data.parse.base.annotation.ApiField;

public class AttCourseInfo implements Parcelable {
    @ApiField
    public String bbsid;
    @ApiField
    public String courseid;
    @ApiField
    public String classid;
    @ApiField
    public String coursename;
    @ApiField
    public String imageUrl;
    @ApiField
    public String teacherfactor;

    /**
     * createFromParcel hands the parcel to the Parcel constructor. newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<AttCourseInfo> CREATOR = new Creator<AttCourseInfo>() {
        @Override
        public AttCourseInfo createFromParcel(Parcel in) {
            return new AttCourseInfo(in);
        }

        @Override
        public AttCourseInfo[] newArray(int size) {
            return new AttCourseInfo[size];
        }
    };

    public String getBbsid() {
        return bbsid;
    }

    public String getClassid() {
        return classid;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    public AttCourseInfo() {

    }

    /**
     * All six values are strings, so a misordered read would silently swap values, for example
     * putting courseid into bbsid, instead of failing. Keep this order identical to writeToParcel.
     */
    public AttCourseInfo(Parcel in) {
        bbsid = in.readString();
        courseid = in.readString();
        classid = in.readString();
        coursename = in.readString();
        imageUrl = in.readString();
        teacherfactor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bbsid);
        dest.writeString(courseid);
        dest.writeString(classid);
        dest.writeString(coursename);
        dest.writeString(imageUrl);
        dest.writeString(teacherfactor);
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
