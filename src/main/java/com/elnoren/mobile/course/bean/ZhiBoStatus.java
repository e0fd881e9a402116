/*
 * Holds an app URL and an int code and parcels them as one string followed by one int. CREATOR
 * rebuilds instances through the Parcel constructor in that same order.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ZhiBoStatus implements Parcelable {

    public String appurl;
    public int code;

    public String getAppurl() {
        return appurl;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ZhiBoStatus() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // String first, then int. This is the reverse of Curriculum.ZhiBoButton, which has the
        // same two fields, so the parcel data of one cannot be read as the other.
        parcel.writeString(appurl);
        parcel.writeInt(code);
    }

    public static final Creator<ZhiBoStatus> CREATOR = new Creator<ZhiBoStatus>() {
        @Override
        public ZhiBoStatus createFromParcel(Parcel in) {
            return new ZhiBoStatus(in);
        }

        @Override
        public ZhiBoStatus[] newArray(int size) {
            return new ZhiBoStatus[size];
        }
    };

    public ZhiBoStatus(Parcel in) {
        appurl = in.readString();
        code = in.readInt();
    }

}
