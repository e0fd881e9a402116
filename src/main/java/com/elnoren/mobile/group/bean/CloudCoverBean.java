/*
 * Carries a count, a list of integers and a file name format string, and copies them through an
 * Android Parcel. writeToParcel and both readers use the same order: the int, then the list, then
 * the string.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CloudCoverBean implements Parcelable {

    public int count;
    public List<Integer> data;
    public String fileNameFormat;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Integer> getData() {
        return data;
    }

    public void setData(List<Integer> data) {
        this.data = data;
    }

    public String getFileNameFormat() {
        return fileNameFormat;
    }

    public void setFileNameFormat(String fileNameFormat) {
        this.fileNameFormat = fileNameFormat;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        // writeList stores each element with its own type tag, and reading restores the elements
        // using Integer's class loader.
        dest.writeList(this.data);
        dest.writeString(this.fileNameFormat);
    }

    public void readFromParcel(Parcel in) {
        this.count = in.readInt();
        // A fresh ArrayList is created before readList fills it, so data is non-null after reading
        // and any previous list is replaced rather than appended to.
        this.data = new ArrayList<Integer>();
        in.readList(this.data, Integer.class.getClassLoader());
        this.fileNameFormat = in.readString();
    }

    public CloudCoverBean() {
    }

    public CloudCoverBean(Parcel in) {
        this.count = in.readInt();
        this.data = new ArrayList<Integer>();
        in.readList(this.data, Integer.class.getClassLoader());
        this.fileNameFormat = in.readString();
    }

    public static final Parcelable.Creator<CloudCoverBean> CREATOR = new Parcelable.Creator<CloudCoverBean>() {
        @Override
        public CloudCoverBean createFromParcel(Parcel source) {
            return new CloudCoverBean(source);
        }

        @Override
        public CloudCoverBean[] newArray(int size) {
            return new CloudCoverBean[size];
        }
    };
}
