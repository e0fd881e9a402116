package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a friend group, known by uid.
 */
public class FriendId implements Parcelable {

    private String uid;

    public FriendId() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
    }

    protected FriendId(Parcel in) {
        uid = in.readString();
    }

    public static final Creator<FriendId> CREATOR = new Creator<FriendId>() {
        @Override
        public FriendId createFromParcel(Parcel source) {
            return new FriendId(source);
        }

        @Override
        public FriendId[] newArray(int size) {
            return new FriendId[size];
        }
    };
}
