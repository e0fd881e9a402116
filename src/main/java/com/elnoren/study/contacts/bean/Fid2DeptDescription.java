/*
 * Pairs a fid string with a department description and carries the pair between Android components
 * as a Parcelable.
 */
package com.elnoren.study.contacts.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * fid<->dept映射关系
 */
public class Fid2DeptDescription implements Parcelable {
    public String fid;
    public String deptDescription;

    /**
     * Leaves both fields null; used when the object is filled by hand rather than read from a
     * Parcel.
     */
    public Fid2DeptDescription() {
    }

    public String getDeptDescription() {
        return deptDescription;
    }

    public String getFid() {
        return fid;
    }

    public void setDeptDescription(String deptDescription) {
        this.deptDescription = deptDescription;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fid);
        dest.writeString(this.deptDescription);
    }

    public Fid2DeptDescription(Parcel in) {
        this.fid = in.readString();
        this.deptDescription = in.readString();
    }

    /**
     * Android's Parcelable machinery looks up this static field to rebuild instances; newArray
     * only allocates, so its entries start null.
     */
    public static final Parcelable.Creator<Fid2DeptDescription> CREATOR = new Parcelable.Creator<Fid2DeptDescription>() {
        @Override
        public Fid2DeptDescription createFromParcel(Parcel source) {
            return new Fid2DeptDescription(source);
        }

        @Override
        public Fid2DeptDescription[] newArray(int size) {
            return new Fid2DeptDescription[size];
        }
    };
}
