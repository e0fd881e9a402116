/*
 * A Parcelable holder for a single string, otherPuid, used as the person-info parameter inside
 * ZhiVideoDetailParams.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class Param4PersonInfo implements Parcelable {
    public String otherPuid;
    public static final Creator<Param4PersonInfo> CREATOR = new Creator<Param4PersonInfo>() {
        @Override
        public Param4PersonInfo createFromParcel(Parcel parcel) {
            return new Param4PersonInfo(parcel);
        }

        @Override
        public Param4PersonInfo[] newArray(int size) {
            return new Param4PersonInfo[size];
        }
    };

    public Param4PersonInfo() {
    }

    public String getOtherPuid() {
        return otherPuid;
    }

    public void setOtherPuid(String otherPuid) {
        this.otherPuid = otherPuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The one string is written here and read back by the Parcel constructor. A null value
        // comes back as null.
        parcel.writeString(otherPuid);
    }

    public Param4PersonInfo(Parcel in) {
        otherPuid = in.readString();
    }
}
