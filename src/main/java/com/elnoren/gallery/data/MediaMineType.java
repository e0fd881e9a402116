/*
 * Wraps a single MIME type string so it can be passed in a Parcel, and classifies it as image or
 * video by its prefix.
 */
package com.elnoren.gallery.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 媒体文件的mimetype
 */
public class MediaMineType implements Parcelable {
    public String mineType;

    public MediaMineType(String mineType) {
        this.mineType = mineType;
    }

    public String getMineType() {
        return mineType;
    }

    /**
     * A null or empty type gives false; otherwise only the prefix is tested, so "image/png" gives
     * true and "video/mp4" gives false here.
     */
    public boolean isImage() {
        return !TextUtils.isEmpty(mineType) && mineType.startsWith("image");
    }

    public boolean isVideo() {
        return !TextUtils.isEmpty(mineType) && mineType.startsWith("video");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mineType);
    }

    /**
     * Reads back the one string that writeToParcel writes, so the two must stay in step.
     */
    public MediaMineType(Parcel in) {
        this.mineType = in.readString();
    }

    public static final Creator<MediaMineType> CREATOR = new Creator<MediaMineType>() {
        @Override
        public MediaMineType createFromParcel(Parcel source) {
            return new MediaMineType(source);
        }

        @Override
        public MediaMineType[] newArray(int size) {
            return new MediaMineType[size];
        }
    };
}
