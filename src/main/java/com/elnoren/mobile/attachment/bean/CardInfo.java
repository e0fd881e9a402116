package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Card of a meeting note: its content and where it comes from; sourcekey is the part of the source
 * to highlight.
 */
public class CardInfo implements Parcelable {

    private String content;
    private String source;
    private String sourcekey;

    public CardInfo() {
    }

    public String getContent() {
        return content;
    }

    public String getSource() {
        return source;
    }

    public String getSourcekey() {
        return sourcekey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.source);
        dest.writeString(this.sourcekey);
    }

    protected CardInfo(Parcel in) {
        this.content = in.readString();
        this.source = in.readString();
        this.sourcekey = in.readString();
    }

    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel source) {
            return new CardInfo(source);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };
}
