package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sort order of a channel's list: the value sent as sort and its name.
 */
public class ChannelSortType implements Parcelable {

    private String sort;
    private String name;

    public ChannelSortType() {
    }

    protected ChannelSortType(Parcel in) {
        sort = in.readString();
        name = in.readString();
    }

    public static final Creator<ChannelSortType> CREATOR = new Creator<ChannelSortType>() {
        @Override
        public ChannelSortType createFromParcel(Parcel in) {
            return new ChannelSortType(in);
        }

        @Override
        public ChannelSortType[] newArray(int size) {
            return new ChannelSortType[size];
        }
    };

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sort);
        dest.writeString(name);
    }
}
