/*
 * Parcelable holder for one reply-count string; the parcel carries that string alone, so a round
 * trip restores the same value, null included.
 */
package com.elnoren.mobile.group.zhi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReplyCountHeader implements Parcelable {
    public String replyCount;

    public ReplyCountHeader(){
    }


    public String getReplyCount() {
        return replyCount;
    }

    /**
     * Reads the same single string as the Parcel constructor, so the parcel must be positioned at
     * a value written by writeToParcel.
     */
    public void readFromParcel(Parcel parcel) {
        replyCount=parcel.readString();
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(replyCount);
    }

    public static final Creator<ReplyCountHeader> CREATOR = new Creator<ReplyCountHeader>() {
        @Override
        public ReplyCountHeader createFromParcel(Parcel parcel) {
            return new ReplyCountHeader(parcel);
        }

        @Override
        public ReplyCountHeader[] newArray(int size) {
            return new ReplyCountHeader[size];
        }
    };
    public ReplyCountHeader(Parcel in) {
        replyCount=in.readString();
    }
}
