package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One clarity (resolution) of a video and its play URL.
 */
public class ClarityItem implements Parcelable {

    private String type;
    private String url;
    private String clarityString;

    public ClarityItem() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setClarityString(String clarityString) {
        this.clarityString = clarityString;
    }

    public String getClarityString() {
        return clarityString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.url);
        dest.writeString(this.clarityString);
    }

    protected ClarityItem(Parcel in) {
        this.type = in.readString();
        this.url = in.readString();
        this.clarityString = in.readString();
    }

    public static final Creator<ClarityItem> CREATOR = new Creator<ClarityItem>() {
        @Override
        public ClarityItem createFromParcel(Parcel source) {
            return new ClarityItem(source);
        }

        @Override
        public ClarityItem[] newArray(int size) {
            return new ClarityItem[size];
        }
    };
}
