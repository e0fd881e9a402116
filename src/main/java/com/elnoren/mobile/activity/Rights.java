package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Part of the promotion payload (PromotionData) that is carried along but whose fields no screen
 * reads.
 */
public class Rights implements Parcelable {

    public Rights() {
    }

    public Rights(Parcel in) {
    }

    public static final Creator<Rights> CREATOR = new Creator<Rights>() {
        @Override
        public Rights createFromParcel(Parcel in) {
            return new Rights(in);
        }

        @Override
        public Rights[] newArray(int size) {
            return new Rights[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
