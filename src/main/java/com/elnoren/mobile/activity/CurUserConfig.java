package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Part of the promotion payload (PromotionData) that is carried along but whose fields no screen
 * reads.
 */
public class CurUserConfig implements Parcelable {

    public CurUserConfig() {
    }

    public CurUserConfig(Parcel in) {
    }

    public static final Creator<CurUserConfig> CREATOR = new Creator<CurUserConfig>() {
        @Override
        public CurUserConfig createFromParcel(Parcel in) {
            return new CurUserConfig(in);
        }

        @Override
        public CurUserConfig[] newArray(int size) {
            return new CurUserConfig[size];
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
