package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a notice's issuing list, kept in the notice's "issuingArray" JSON; the app stores
 * and parcels the list but reads no field of it.
 */
public class IssuingArray implements Parcelable {

    public IssuingArray() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected IssuingArray(Parcel in) {
    }

    public static final Creator<IssuingArray> CREATOR = new Creator<IssuingArray>() {
        @Override
        public IssuingArray createFromParcel(Parcel source) {
            return new IssuingArray(source);
        }

        @Override
        public IssuingArray[] newArray(int size) {
            return new IssuingArray[size];
        }
    };
}
