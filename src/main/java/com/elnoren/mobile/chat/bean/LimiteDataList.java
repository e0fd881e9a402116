/*
 * Carries one page of limit-link data: a list of LimiteLinkData entries, the paging values
 * lastValue, lastPage and pageSize, a version, a warning URL, a list of SenType entries and a
 * UnitLimit. writeToParcel, the Parcel constructor and readFromParcel share one field order: list,
 * the three paging ints, unitLimit, senTypeList, warningUrl, version. readFromParcel repeats the
 * constructor's reads so an existing instance can be refilled in place instead of creating a new
 * one.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LimiteDataList implements Parcelable {
    public static final Creator<LimiteDataList> CREATOR = new Creator<LimiteDataList>() {
        @Override
        public LimiteDataList createFromParcel(Parcel in) {
            return new LimiteDataList(in);
        }

        @Override
        public LimiteDataList[] newArray(int size) {
            return new LimiteDataList[size];
        }
    };
    /**
     * Holds LimiteLinkData elements; writeList and readList carry each element through the Parcel
     * as a Parcelable value.
     */
    public List<LimiteLinkData> list;
    public int lastValue;
    public int lastPage;
    public int pageSize;
    public long version;
    public String warningUrl;
    public List<SenType> senTypeList;
    public UnitLimit unitLimit;

    public LimiteDataList() {
    }

    public int getLastPage() {
        return lastPage;
    }

    public int getLastValue() {
        return lastValue;
    }

    public List<LimiteLinkData> getList() {
        return list;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<SenType> getSenTypeList() {
        return senTypeList;
    }

    public UnitLimit getUnitLimit() {
        return unitLimit;
    }

    public long getVersion() {
        return version;
    }

    public String getWarningUrl() {
        return warningUrl;
    }

    /**
     * Overwrites every field and replaces both lists with new ones rather than appending to the
     * current ones, so entries from an earlier read do not remain.
     */
    public void readFromParcel(Parcel in) {
        // readList fills the list it is given and does not return one, so a fresh list must exist
        // first. As a result, list is never null after reading.
        list = new ArrayList<>();
        in.readList(list, LimiteLinkData.class.getClassLoader());
        lastValue = in.readInt();
        lastPage = in.readInt();
        pageSize = in.readInt();
        unitLimit = in.readParcelable(UnitLimit.class.getClassLoader());
        senTypeList = new ArrayList<>();
        in.readList(senTypeList, SenType.class.getClassLoader());
        warningUrl = in.readString();
        version = in.readLong();
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(int lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<LimiteLinkData> list) {
        this.list = list;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSenTypeList(List<SenType> senTypeList) {
        this.senTypeList = senTypeList;
    }

    public void setUnitLimit(UnitLimit unitLimit) {
        this.unitLimit = unitLimit;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setWarningUrl(String warningUrl) {
        this.warningUrl = warningUrl;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Paired with readList on the reading side; the class loaders passed there must be able to
        // resolve LimiteLinkData and SenType.
        dest.writeList(list);
        dest.writeInt(lastValue);
        dest.writeInt(lastPage);
        dest.writeInt(pageSize);
        dest.writeParcelable(unitLimit, flags);
        dest.writeList(senTypeList);
        dest.writeString(warningUrl);
        dest.writeLong(version);
    }

    /**
     * Performs the same reads as readFromParcel. A change to the order here must also be made
     * there and in writeToParcel.
     */
    public LimiteDataList(Parcel in) {
        list = new ArrayList<>();
        in.readList(list, LimiteLinkData.class.getClassLoader());
        lastValue = in.readInt();
        lastPage = in.readInt();
        pageSize = in.readInt();
        unitLimit = in.readParcelable(UnitLimit.class.getClassLoader());
        senTypeList = new ArrayList<>();
        in.readList(senTypeList, SenType.class.getClassLoader());
        warningUrl = in.readString();
        version = in.readLong();
    }

}
