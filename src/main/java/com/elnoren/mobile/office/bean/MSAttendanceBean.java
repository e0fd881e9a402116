/*
 * Holds one attendance summary entry (type, name, userCount, number and show) and carries it
 * through Parcel. writeToParcel and the Parcel constructor keep the field order type, name,
 * userCount, number, show. The no-argument constructor and the setters let callers fill an entry
 * directly.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MSAttendanceBean implements Parcelable {
    /**
     * The integer codes in type and show pass through unchanged; nothing here limits their range.
     */
    public int type;
    public String name;
    public int userCount;
    public int number;
    public int show;

    public static final Creator<MSAttendanceBean> CREATOR = new Creator<MSAttendanceBean>() {
        @Override
        public MSAttendanceBean createFromParcel(Parcel in) {
            return new MSAttendanceBean(in);
        }

        @Override
        public MSAttendanceBean[] newArray(int size) {
            return new MSAttendanceBean[size];
        }
    };

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public int getShow() {
        return show;
    }

    public int getType() {
        return type;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name is the only string and sits second. A new field must go at the same position in
        // both writeToParcel and the Parcel constructor, or all later reads shift.
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeInt(this.userCount);
        dest.writeInt(this.number);
        dest.writeInt(this.show);
    }

    public MSAttendanceBean() {
    }

    public MSAttendanceBean(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.userCount = in.readInt();
        this.number = in.readInt();
        this.show = in.readInt();
    }
}
