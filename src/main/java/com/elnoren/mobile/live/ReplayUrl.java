package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 直播回放地址
 * The replay address of a live, given in its params as "downUrl".
 */
public class ReplayUrl implements Parcelable {
    public static final Creator<ReplayUrl> CREATOR = new Creator<ReplayUrl>() {
        public ReplayUrl createFromParcel(Parcel parcel) {
            return new ReplayUrl(parcel);
        }

        public ReplayUrl[] newArray(int i) {
            return new ReplayUrl[i];
        }
    };
    public String m3u8Url;

    public ReplayUrl() {
    }

    public ReplayUrl(Parcel parcel) {
        this.m3u8Url = parcel.readString();
    }

    public String getM3u8Url() {
        return this.m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.m3u8Url);
    }
}
