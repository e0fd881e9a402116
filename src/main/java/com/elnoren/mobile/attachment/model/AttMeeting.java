package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a meeting, opened by its meeting id.
 */
public class AttMeeting implements Parcelable {

    private String meetingID;

    public AttMeeting() {
    }

    public String getMeetingID() {
        return meetingID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.meetingID);
    }

    protected AttMeeting(Parcel in) {
        this.meetingID = in.readString();
    }

    public static final Creator<AttMeeting> CREATOR = new Creator<AttMeeting>() {
        @Override
        public AttMeeting createFromParcel(Parcel source) {
            return new AttMeeting(source);
        }

        @Override
        public AttMeeting[] newArray(int size) {
            return new AttMeeting[size];
        }
    };
}
