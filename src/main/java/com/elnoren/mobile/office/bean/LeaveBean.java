/*
 * Holds one person's leave totals (duration, number, an integer uid and a name) and moves them
 * through Parcel in that order. LeavePageBean rebuilds lists of it with this CREATOR, and the only
 * constructor takes a Parcel.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LeaveBean implements Parcelable {

    public static final Creator<LeaveBean> CREATOR = new Creator<LeaveBean>() {
        @Override
        public LeaveBean createFromParcel(Parcel in) {
            return new LeaveBean(in);
        }

        @Override
        public LeaveBean[] newArray(int size) {
            return new LeaveBean[size];
        }
    };

    public int    duration;
    public int    number;
    /**
     * An int here, unlike the String uid in LateEarlyEntity and LastPunchTimeEntity, so values
     * need converting before they can be moved between these classes.
     */
    public int    uid;
    public String uname;

    public int getDuration() {
        return duration;
    }

    public int getNumber() {
        return number;
    }

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.duration);
        dest.writeInt(this.number);
        dest.writeInt(this.uid);
        dest.writeString(this.uname);
    }

    public LeaveBean(Parcel in) {
        this.duration = in.readInt();
        this.number = in.readInt();
        this.uid = in.readInt();
        this.uname = in.readString();
    }

}
