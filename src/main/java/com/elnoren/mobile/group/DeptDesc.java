/*
 * Pairs a department id with its description and supports both Parcel and Java serialization. On
 * the Parcel path, writeToParcel and the Parcel constructor both handle fid first and deptDesc
 * second, so they must stay in step.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 群信息中获取的部门信息
 */
public class DeptDesc implements Parcelable, Serializable {
    public String fid;//部门id
    public String deptDesc;//部门描述

    public DeptDesc() {
    }

    public String getDeptDesc() {
        return deptDesc;
    }

    public String getFid() {
        return fid;
    }

    public void setDeptDesc(String deptDesc) {
        this.deptDesc = deptDesc;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fid);
        dest.writeString(deptDesc);
    }

    public static final Parcelable.Creator<DeptDesc> CREATOR = new Parcelable.Creator<DeptDesc>() {
        public DeptDesc createFromParcel(Parcel in) {
            return new DeptDesc(in);
        }

        public DeptDesc[] newArray(int size) {
            return new DeptDesc[size];
        }
    };

    /**
     * Read order mirrors writeToParcel; a swap would put the description into fid.
     */
    public DeptDesc(Parcel in) {
        this.fid = in.readString();
        this.deptDesc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
