/*
 * A Parcelable carrier with no fields. It writes nothing and reads nothing, so a parcel round trip
 * always yields an empty instance, and only its presence or null survives inside a containing
 * parcel.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class Param4History implements Parcelable {
    public static final Creator<Param4History> CREATOR = new Creator<Param4History>() {
        @Override
        public Param4History createFromParcel(Parcel parcel) {
            return new Param4History(parcel);
        }

        @Override
        public Param4History[] newArray(int size) {
            return new Param4History[size];
        }
    };

    public Param4History() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    public Param4History(Parcel in) {
    }
}
