/*
 * Records one authorization entry that ties a user id and a group id to an authority string, with
 * insert and update timestamps and a record id, and moves it through an Android Parcel. The parcel
 * order is authority, bbsid, id, insertTime, puid, updateTime, which is alphabetical rather than
 * the declaration order. writeToParcel, readFromParcel and the Parcel constructor must keep that
 * same sequence.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 圈内相关授权
 */
public class GroupAuthorityBean implements Parcelable{
    //所属人的UID
    public int puid;
    //所属圈的BBSID
    public String bbsid;
    //权限集合
    public String authority;
    //插入时间
    public long insertTime;
    //更新时间
    public long updateTime;
    //Id
    public int id;
    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings, ints and longs each use their own write and read methods, so changing a field's
        // type means changing both the write here and the matching read calls.
        dest.writeString(this.authority);
        dest.writeString(this.bbsid);
        dest.writeInt(this.id);
        dest.writeLong(this.insertTime);
        dest.writeInt(this.puid);
        dest.writeLong(this.updateTime);
    }

    /**
     * Refills an existing instance in the same order as the Parcel constructor below, so the two
     * must change together.
     */
    public void readFromParcel(Parcel in) {
        this.authority = in.readString();
        this.bbsid = in.readString();
        this.id = in.readInt();
        this.insertTime = in.readLong();
        this.puid = in.readInt();
        this.updateTime = in.readLong();
    }

    public GroupAuthorityBean() {
    }

    public GroupAuthorityBean(Parcel in) {
        this.authority = in.readString();
        this.bbsid = in.readString();
        this.id = in.readInt();
        this.insertTime = in.readLong();
        this.puid = in.readInt();
        this.updateTime = in.readLong();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the requested size.
     */
    public static final Parcelable.Creator<GroupAuthorityBean> CREATOR = new Parcelable.Creator<GroupAuthorityBean>() {
        @Override
        public GroupAuthorityBean createFromParcel(Parcel source) {
            return new GroupAuthorityBean(source);
        }

        @Override
        public GroupAuthorityBean[] newArray(int size) {
            return new GroupAuthorityBean[size];
        }
    };
}
