/*
 * Holds one app version string and carries it across a Parcel; writeToParcel, the Parcel
 * constructor and readFromParcel each handle only that one string.
 */
package com.elnoren.monitor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class APPInfo implements Parcelable {
    public String appVersion;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public APPInfo() {
    }

    public APPInfo(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Reads the single string that writeToParcel stores, so a null version written there comes
     * back as null.
     */
    public APPInfo(Parcel in) {
        appVersion = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild APPInfo objects from a Parcel.
     */
    public static final Creator<APPInfo> CREATOR = new Creator<APPInfo>() {
        @Override
        public APPInfo createFromParcel(Parcel in) {
            return new APPInfo(in);
        }

        @Override
        public APPInfo[] newArray(int size) {
            return new APPInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appVersion);
    }

    /**
     * Refills this object in place with the same single read as the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        appVersion = in.readString();
    }
}
