package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a micro course.
 */
public class MicroCourse implements Parcelable {

    private String uuid;
    private String title;
    private String cover;
    private String url;
    private String puid;
    private String createrName;
    private long insertTime;

    public MicroCourse() {
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public String getPuid() {
        return puid;
    }

    public String getCreaterName() {
        return createrName;
    }

    public long getInsertTime() {
        return insertTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.title);
        dest.writeString(this.cover);
        dest.writeString(this.url);
        dest.writeString(this.puid);
        dest.writeString(this.createrName);
        dest.writeLong(this.insertTime);
    }

    protected MicroCourse(Parcel in) {
        this.uuid = in.readString();
        this.title = in.readString();
        this.cover = in.readString();
        this.url = in.readString();
        this.puid = in.readString();
        this.createrName = in.readString();
        this.insertTime = in.readLong();
    }

    public static final Creator<MicroCourse> CREATOR = new Creator<MicroCourse>() {
        @Override
        public MicroCourse createFromParcel(Parcel source) {
            return new MicroCourse(source);
        }

        @Override
        public MicroCourse[] newArray(int size) {
            return new MicroCourse[size];
        }
    };
}
