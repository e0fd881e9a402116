package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image picked for a reminder, shown from its local file.
 */
public class AttImage implements Parcelable {

    private String localUrl;

    public AttImage() {
    }

    public String getLocalUrl() {
        return localUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.localUrl);
    }

    protected AttImage(Parcel in) {
        this.localUrl = in.readString();
    }

    public static final Creator<AttImage> CREATOR = new Creator<AttImage>() {
        @Override
        public AttImage createFromParcel(Parcel source) {
            return new AttImage(source);
        }

        @Override
        public AttImage[] newArray(int size) {
            return new AttImage[size];
        }
    };
}
