package com.elnoren.mobile.main.branch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A unit (school) in detail, as listed to a manager: its fid and school name.
 */
public class Unit implements Parcelable {

    private int fid;
    private String schoolname;

    public Unit() {
    }

    protected Unit(Parcel in) {
        fid = in.readInt();
        schoolname = in.readString();
    }

    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fid);
        dest.writeString(schoolname);
    }
}
