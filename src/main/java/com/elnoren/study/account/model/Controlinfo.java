package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Control section of the account; filled in empty after login so it is never null, and carried with the account.
 */
public class Controlinfo implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public Controlinfo() {
    }

    public Controlinfo(Parcel in) {
    }

    public static final Creator<Controlinfo> CREATOR = new Creator<Controlinfo>() {
        @Override
        public Controlinfo createFromParcel(Parcel source) {
            return new Controlinfo(source);
        }

        @Override
        public Controlinfo[] newArray(int size) {
            return new Controlinfo[size];
        }
    };
}
