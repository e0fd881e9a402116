package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A week day in the reminder cycle list: weekFlag 1 (Monday) to 7 (Sunday), its name, and select
 * 1 when the user picked it.
 */
public class WeekBean implements Parcelable {

    public static final Creator<WeekBean> CREATOR = new Creator<WeekBean>() {
        @Override
        public WeekBean createFromParcel(Parcel in) {
            return new WeekBean(in);
        }

        @Override
        public WeekBean[] newArray(int size) {
            return new WeekBean[size];
        }
    };

    public int weekFlag;
    public String name;
    public int select;

    public WeekBean() {
    }

    public WeekBean(int weekFlag, String name) {
        this.weekFlag = weekFlag;
        this.name = name;
    }

    protected WeekBean(Parcel in) {
        weekFlag = in.readInt();
        name = in.readString();
        select = in.readInt();
    }

    public int getWeekFlag() {
        return weekFlag;
    }

    public void setWeekFlag(int weekFlag) {
        this.weekFlag = weekFlag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(weekFlag);
        dest.writeString(name);
        dest.writeInt(select);
    }
}
