/*
 * Holds a unit's fid, name, open-unit marker and service id, all strings, and moves them through a
 * Parcel in that same order in both writeToParcel and the Parcel constructor.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

public class MultipleUnitsInfo implements Parcelable {
    public String fid;
    public String name;
    /**
     * Starts as an empty string rather than null for objects built with the no-arg constructor;
     * the Parcel constructor overwrites it with whatever was written, null included.
     */
    public String isOpenUnit = "";
    public String serviceId;


    public MultipleUnitsInfo() {
    }

    public MultipleUnitsInfo(Parcel in) {
        fid = in.readString();
        name = in.readString();
        isOpenUnit = in.readString();
        serviceId = in.readString();
    }

    /**
     * Required by Parcelable so Parcel can rebuild single instances and arrays of this class.
     */
    public static final Creator<MultipleUnitsInfo> CREATOR = new Creator<MultipleUnitsInfo>() {
        @Override
        public MultipleUnitsInfo createFromParcel(Parcel in) {
            return new MultipleUnitsInfo(in);
        }

        @Override
        public MultipleUnitsInfo[] newArray(int size) {
            return new MultipleUnitsInfo[size];
        }
    };

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsOpenUnit() {
        return isOpenUnit;
    }

    public void setIsOpenUnit(String isOpenUnit) {
        this.isOpenUnit = isOpenUnit;
    }



    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fid);
        dest.writeString(this.name);
        dest.writeString(this.isOpenUnit);
        dest.writeString(this.serviceId);
    }
}
