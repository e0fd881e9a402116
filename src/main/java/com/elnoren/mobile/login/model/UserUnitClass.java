package com.elnoren.mobile.login.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class the user belongs to in a unit (school): the unit's id and the names of its three group
 * levels, e.g. college, major and class. UnitUtils groups them by school for the unit views.
 */
public class UserUnitClass implements Parcelable {

    private String schoolid;
    private String group1Name;
    private String group2Name;
    private String group3Name;

    public UserUnitClass() {
    }

    protected UserUnitClass(Parcel in) {
        schoolid = in.readString();
        group1Name = in.readString();
        group2Name = in.readString();
        group3Name = in.readString();
    }

    public static final Creator<UserUnitClass> CREATOR = new Creator<UserUnitClass>() {
        @Override
        public UserUnitClass createFromParcel(Parcel in) {
            return new UserUnitClass(in);
        }

        @Override
        public UserUnitClass[] newArray(int size) {
            return new UserUnitClass[size];
        }
    };

    public String getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public String getGroup1Name() {
        return group1Name;
    }

    public void setGroup1Name(String group1Name) {
        this.group1Name = group1Name;
    }

    public String getGroup2Name() {
        return group2Name;
    }

    public void setGroup2Name(String group2Name) {
        this.group2Name = group2Name;
    }

    public String getGroup3Name() {
        return group3Name;
    }

    public void setGroup3Name(String group3Name) {
        this.group3Name = group3Name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(schoolid);
        dest.writeString(group1Name);
        dest.writeString(group2Name);
        dest.writeString(group3Name);
    }
}
