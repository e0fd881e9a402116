package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The count of one day in a monthly statistic; date is "yyyy-MM-dd".
 */
public class CountDateBean implements Parcelable {

    public static final Creator<CountDateBean> CREATOR = new Creator<CountDateBean>() {
        @Override
        public CountDateBean createFromParcel(Parcel in) {
            return new CountDateBean(in);
        }

        @Override
        public CountDateBean[] newArray(int size) {
            return new CountDateBean[size];
        }
    };

    public String date;
    public int count;

    public CountDateBean() {
    }

    protected CountDateBean(Parcel in) {
        date = in.readString();
        count = in.readInt();
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeInt(count);
    }
}
