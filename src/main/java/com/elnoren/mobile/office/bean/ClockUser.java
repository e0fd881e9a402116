/*
 * Pairs a string uid with a string uname and passes them between components as a Parcelable;
 * DailyUnPunchedPersonListBean rebuilds its list elements through this CREATOR. The two strings
 * are read in the same order they are written.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClockUser implements Parcelable {

    public String uid;
    public String uname;

    public ClockUser() {
    }

    /**
     * Sets both fields at once; the no-arg constructor leaves both null, and null strings survive
     * a parcel round trip as null.
     */
    public ClockUser(String uid, String uname) {
        this.uid = uid;
        this.uname = uname;
    }

    public ClockUser(Parcel in) {
        uid = in.readString();
        uname = in.readString();
    }

    public static final Creator<ClockUser> CREATOR = new Creator<ClockUser>() {
        @Override
        public ClockUser createFromParcel(Parcel in) {
            return new ClockUser(in);
        }

        @Override
        public ClockUser[] newArray(int size) {
            return new ClockUser[size];
        }
    };

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(uname);
    }
}
