package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of the course's mission list (groupList); missions name it by groupId.
 */
public class StudentMissionGroup implements Parcelable {

    private long id;

    public StudentMissionGroup() {
    }

    protected StudentMissionGroup(Parcel in) {
        id = in.readLong();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
    }

    public static final Creator<StudentMissionGroup> CREATOR = new Creator<StudentMissionGroup>() {
        @Override
        public StudentMissionGroup createFromParcel(Parcel in) {
            return new StudentMissionGroup(in);
        }

        @Override
        public StudentMissionGroup[] newArray(int size) {
            return new StudentMissionGroup[size];
        }
    };
}
