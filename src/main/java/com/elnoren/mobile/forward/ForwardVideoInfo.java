package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video to forward: its local file or url, its cover and its thumbnail.
 */
public class ForwardVideoInfo implements Parcelable {

    private String localPath;
    private String imgUrl;
    private String thumbnailUrl;

    public ForwardVideoInfo() {
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.localPath);
        dest.writeString(this.imgUrl);
        dest.writeString(this.thumbnailUrl);
    }

    protected ForwardVideoInfo(Parcel in) {
        this.localPath = in.readString();
        this.imgUrl = in.readString();
        this.thumbnailUrl = in.readString();
    }

    public static final Creator<ForwardVideoInfo> CREATOR = new Creator<ForwardVideoInfo>() {
        @Override
        public ForwardVideoInfo createFromParcel(Parcel source) {
            return new ForwardVideoInfo(source);
        }

        @Override
        public ForwardVideoInfo[] newArray(int size) {
            return new ForwardVideoInfo[size];
        }
    };
}
