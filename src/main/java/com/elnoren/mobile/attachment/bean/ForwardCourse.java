package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course of a forwarded class.
 */
public class ForwardCourse implements Parcelable {

    private String id;
    private String name;
    private String imageurl;
    private String teacherfactor;

    public ForwardCourse() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.imageurl);
        dest.writeString(this.teacherfactor);
    }

    protected ForwardCourse(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.imageurl = in.readString();
        this.teacherfactor = in.readString();
    }

    public static final Creator<ForwardCourse> CREATOR = new Creator<ForwardCourse>() {
        @Override
        public ForwardCourse createFromParcel(Parcel source) {
            return new ForwardCourse(source);
        }

        @Override
        public ForwardCourse[] newArray(int size) {
            return new ForwardCourse[size];
        }
    };
}
