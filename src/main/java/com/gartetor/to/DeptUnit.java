package com.gartetor.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The unit (school or organisation) a department tree belongs to.
 */
public class DeptUnit implements Parcelable {

    private String id;
    private String name;

    public DeptUnit() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    protected DeptUnit(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Creator<DeptUnit> CREATOR = new Creator<DeptUnit>() {
        @Override
        public DeptUnit createFromParcel(Parcel source) {
            return new DeptUnit(source);
        }

        @Override
        public DeptUnit[] newArray(int size) {
            return new DeptUnit[size];
        }
    };
}
