/*
 * Describes one organization's member data: its fid and name, display settings for college or
 * class lists, two info strings, and the last update and insert times. As a Parcelable it writes
 * eight fields in one fixed order: fid, name, showCollegeClass, showUserFids, deptUserInfo,
 * fidUserInfo, updateTime, insertTime. The Parcel constructor and readFromParcel both repeat that
 * read sequence. A field that is added or moved must therefore change writeToParcel and both
 * readers together, or values land in the wrong fields.
 */
package com.elnoren.study.contacts.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 机构用户信息
 *
 */
public class UserUnitInfo implements Parcelable {
    public int fid;
    public String name;
    /**
     * An int rather than a boolean; this class does not check which values are stored.
     */
    public int showCollegeClass;// 是否展示班级或学院
    public String showUserFids; // 要展示的学院或班级列表

    public String deptUserInfo;
    public String fidUserInfo;

    /**
     * Neither timestamp is set by this class itself; both stay 0 until a setter or a Parcel
     * supplies them.
     */
    public long updateTime; // 该机构成员数据的最后一次更新时间
    public long insertTime; // 该机构成员数据的最后一次插入时间

    public UserUnitInfo() {
    }

    public String getDeptUserInfo() {
        return deptUserInfo;
    }

    public int getFid() {
        return fid;
    }

    public String getFidUserInfo() {
        return fidUserInfo;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public String getName() {
        return name;
    }

    public int getShowCollegeClass() {
        return showCollegeClass;
    }

    public String getShowUserFids() {
        return showUserFids;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Fills an existing instance in place with the same read order as writeToParcel, so one object
     * can be reused instead of a new one being built.
     */
    public void readFromParcel(Parcel source) {
        this.fid = source.readInt();
        this.name = source.readString();
        this.showCollegeClass = source.readInt();
        this.showUserFids = source.readString();
        this.deptUserInfo = source.readString();
        this.fidUserInfo = source.readString();
        this.updateTime = source.readLong();
        this.insertTime = source.readLong();
    }

    public void setDeptUserInfo(String deptUserInfo) {
        this.deptUserInfo = deptUserInfo;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setFidUserInfo(String fidUserInfo) {
        this.fidUserInfo = fidUserInfo;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowCollegeClass(int showCollegeClass) {
        this.showCollegeClass = showCollegeClass;
    }

    public void setShowUserFids(String showUserFids) {
        this.showUserFids = showUserFids;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fid);
        dest.writeString(this.name);
        dest.writeInt(this.showCollegeClass);
        dest.writeString(this.showUserFids);
        dest.writeString(this.deptUserInfo);
        dest.writeString(this.fidUserInfo);
        dest.writeLong(this.updateTime);
        dest.writeLong(this.insertTime);
    }

    public UserUnitInfo(Parcel in) {
        this.fid = in.readInt();
        this.name = in.readString();
        this.showCollegeClass = in.readInt();
        this.showUserFids = in.readString();
        this.deptUserInfo = in.readString();
        this.fidUserInfo = in.readString();
        this.updateTime = in.readLong();
        this.insertTime = in.readLong();
    }

    /**
     * createFromParcel delegates to the Parcel constructor; newArray only allocates an array of
     * null entries.
     */
    public static final Creator<UserUnitInfo> CREATOR = new Creator<UserUnitInfo>() {
        @Override
        public UserUnitInfo createFromParcel(Parcel source) {
            return new UserUnitInfo(source);
        }

        @Override
        public UserUnitInfo[] newArray(int size) {
            return new UserUnitInfo[size];
        }
    };
}
