/*
 * Holds ids tying a uid to a department (deptid, fid, rootDeptid, ppath, unitFid) and passes them
 * through a Parcel. writeToParcel, readFromParcel and the Parcel constructor share the order uid,
 * deptid, fid, rootDeptid, ppath, unitFid, so a change to one must be copied to the other two.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonsDeptsInfo implements Parcelable {
    public String uid;
    /**
     * puid is not part of the Parcel layout, so a copy rebuilt by the Parcel constructor has puid
     * null, and readFromParcel leaves an existing puid unchanged.
     */
    public String puid;

    public int deptid;
    public int fid;
    public int rootDeptid;
    public String ppath;
    public String unitFid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getDeptid() {
        return deptid;
    }

    public void setDeptid(int deptid) {
        this.deptid = deptid;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getRootDeptid() {
        return rootDeptid;
    }

    public void setRootDeptid(int rootDeptid) {
        this.rootDeptid = rootDeptid;
    }

    public String getPpath() {
        return ppath;
    }

    public void setPpath(String ppath) {
        this.ppath = ppath;
    }

    public String getUnitFid() {
        return unitFid;
    }

    public void setUnitFid(String unitFid) {
        this.unitFid = unitFid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    /**
     * Parcel uses this to rebuild single instances and arrays.
     */
    public static final Creator<PersonsDeptsInfo> CREATOR = new Creator<PersonsDeptsInfo>() {
        @Override
        public PersonsDeptsInfo createFromParcel(Parcel in) {
            return new PersonsDeptsInfo(in);
        }

        @Override
        public PersonsDeptsInfo[] newArray(int size) {
            return new PersonsDeptsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeInt(this.deptid);
        dest.writeInt(this.fid);
        dest.writeInt(this.rootDeptid);
        dest.writeString(this.ppath);
        dest.writeString(this.unitFid);
    }

    /**
     * Overwrites the six parceled fields of this instance in place, in the same order the
     * constructor uses.
     */
    public void readFromParcel(Parcel source) {
        this.uid = source.readString();
        this.deptid = source.readInt();
        this.fid = source.readInt();
        this.rootDeptid = source.readInt();
        this.ppath = source.readString();
        this.unitFid = source.readString();
    }

    public PersonsDeptsInfo() {
    }

    public PersonsDeptsInfo(Parcel in) {
        this.uid = in.readString();
        this.deptid = in.readInt();
        this.fid = in.readInt();
        this.rootDeptid = in.readInt();
        this.ppath = in.readString();
        this.unitFid = in.readString();
    }
}
