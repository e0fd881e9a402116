package com.elnoren.mobile.main.branch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A configured unit of a user: its fid, its name, and whether its college and class are shown
 * (showCollegeClass 0 shows them).
 */
public class UserUnitItem implements Parcelable {

    private int fid;
    private String name;
    private int showCollegeClass;

    public UserUnitItem() {
    }

    protected UserUnitItem(Parcel in) {
        fid = in.readInt();
        name = in.readString();
        showCollegeClass = in.readInt();
    }

    public static final Creator<UserUnitItem> CREATOR = new Creator<UserUnitItem>() {
        @Override
        public UserUnitItem createFromParcel(Parcel in) {
            return new UserUnitItem(in);
        }

        @Override
        public UserUnitItem[] newArray(int size) {
            return new UserUnitItem[size];
        }
    };

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getShowCollegeClass() {
        return showCollegeClass;
    }

    public void setShowCollegeClass(int showCollegeClass) {
        this.showCollegeClass = showCollegeClass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fid);
        dest.writeString(name);
        dest.writeInt(showCollegeClass);
    }
}
