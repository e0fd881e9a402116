package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a user's study room (collection).
 */
public class AttStudyRoom implements Parcelable {

    private String uid;
    private String pUid;
    private String userName;

    public AttStudyRoom() {
    }

    public String getUid() {
        return uid;
    }

    public String getpUid() {
        return pUid;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.pUid);
        dest.writeString(this.userName);
    }

    protected AttStudyRoom(Parcel in) {
        this.uid = in.readString();
        this.pUid = in.readString();
        this.userName = in.readString();
    }

    public static final Creator<AttStudyRoom> CREATOR = new Creator<AttStudyRoom>() {
        @Override
        public AttStudyRoom createFromParcel(Parcel source) {
            return new AttStudyRoom(source);
        }

        @Override
        public AttStudyRoom[] newArray(int size) {
            return new AttStudyRoom[size];
        }
    };
}
