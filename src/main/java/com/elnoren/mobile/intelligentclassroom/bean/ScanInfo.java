/*
 * Describes a scanned device by name, device name and type, plus a list of NetInfo entries. It can
 * travel in a Parcel, with the list written as a typed list.
 */
package com.elnoren.mobile.intelligentclassroom.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class ScanInfo implements Parcelable {

    public String name;

    public String devicename;

    public String devicetype;

    public List<NetInfo> data;

    public List<NetInfo> getData() {
        return data;
    }

    public String getDevicename() {
        return devicename;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public String getName() {
        return name;
    }

    public boolean isEmpty() {
        return null == data || data.isEmpty();
    }

    /**
     * True only when all three strings are null or empty and the list is null or empty. For
     * example, devicename null, devicetype "", name "" and an empty list give true, but any
     * non-empty name gives false.
     */
    public boolean isStrictEmpty(){
        return TextUtils.isEmpty(devicename) && TextUtils.isEmpty(devicetype) && TextUtils.isEmpty(name) && isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(devicename);
        dest.writeString(devicetype);
        // writeTypedList records a null list as a marker that createTypedArrayList reads back as
        // null, which is why isEmpty checks for null.
        dest.writeTypedList(data);
    }


    public static final Creator<ScanInfo> CREATOR = new Creator<ScanInfo>() {
        @Override
        public ScanInfo createFromParcel(Parcel source) {
            return new ScanInfo(source);
        }

        @Override
        public ScanInfo[] newArray(int size) {
            return new ScanInfo[size];
        }
    };

    public ScanInfo() {

    }

    public ScanInfo(Parcel parcel) {
        name = parcel.readString();
        devicename = parcel.readString();
        devicetype = parcel.readString();
        data = parcel.createTypedArrayList(NetInfo.CREATOR);
    }
}
