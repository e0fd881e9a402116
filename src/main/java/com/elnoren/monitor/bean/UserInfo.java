package com.elnoren.monitor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in user a monitoring record belongs to.
 */
public class UserInfo implements Parcelable {
    public String uid; // 用户 ID

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public UserInfo() {
    }

    public UserInfo(String uid) {
        this.uid = uid;
    }

    public UserInfo(Parcel in) {
        uid = in.readString();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
    }

    public void readFromParcel(Parcel in) {
        uid = in.readString();
    }
}
