package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of an open course (lesson).
 */
public class Att_CourseInfo implements Parcelable {

    private String name;
    private String imageurl;
    private String uname;
    private String surl;

    public Att_CourseInfo() {
    }

    public String getName() {
        return name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getUname() {
        return uname;
    }

    public String getSurl() {
        return surl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.imageurl);
        dest.writeString(this.uname);
        dest.writeString(this.surl);
    }

    protected Att_CourseInfo(Parcel in) {
        this.name = in.readString();
        this.imageurl = in.readString();
        this.uname = in.readString();
        this.surl = in.readString();
    }

    public static final Creator<Att_CourseInfo> CREATOR = new Creator<Att_CourseInfo>() {
        @Override
        public Att_CourseInfo createFromParcel(Parcel source) {
            return new Att_CourseInfo(source);
        }

        @Override
        public Att_CourseInfo[] newArray(int size) {
            return new Att_CourseInfo[size];
        }
    };
}
