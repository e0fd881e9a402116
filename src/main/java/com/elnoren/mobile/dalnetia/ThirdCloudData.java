package com.elnoren.mobile.dalnetia;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a cloud upload handed back to a web page: the html snippet the server returns for the
 * uploaded file, its size in bytes and, for audio/video, its duration in milliseconds. Travels as
 * the "resultData" parcelable of an activity result.
 */
public class ThirdCloudData implements Parcelable {

    private String html;
    private long size;
    private long duration;

    public ThirdCloudData() {
    }

    protected ThirdCloudData(Parcel in) {
        this.html = in.readString();
        this.size = in.readLong();
        this.duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.html);
        dest.writeLong(this.size);
        dest.writeLong(this.duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThirdCloudData> CREATOR = new Creator<ThirdCloudData>() {
        @Override
        public ThirdCloudData createFromParcel(Parcel source) {
            return new ThirdCloudData(source);
        }

        @Override
        public ThirdCloudData[] newArray(int size) {
            return new ThirdCloudData[size];
        }
    };

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
