package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a schedule entry.
 */
public class AttScheduleInfo implements Parcelable {

    public String title;

    public AttScheduleInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
    }

    protected AttScheduleInfo(Parcel in) {
        this.title = in.readString();
    }

    public static final Creator<AttScheduleInfo> CREATOR = new Creator<AttScheduleInfo>() {
        @Override
        public AttScheduleInfo createFromParcel(Parcel source) {
            return new AttScheduleInfo(source);
        }

        @Override
        public AttScheduleInfo[] newArray(int size) {
            return new AttScheduleInfo[size];
        }
    };
}
