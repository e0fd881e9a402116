package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of a class's students: its id (0 with type 2 is the not-grouped list), name, number of
 * students and type (1 marks a header row).
 */
public class ClassManageGroup implements Parcelable {

    private long groupId;
    private String groupName;
    private int groupStudentCount;
    private int type;

    public ClassManageGroup() {
    }

    protected ClassManageGroup(Parcel in) {
        groupId = in.readLong();
        groupName = in.readString();
        groupStudentCount = in.readInt();
        type = in.readInt();
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupStudentCount() {
        return groupStudentCount;
    }

    public void setGroupStudentCount(int groupStudentCount) {
        this.groupStudentCount = groupStudentCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeString(groupName);
        dest.writeInt(groupStudentCount);
        dest.writeInt(type);
    }

    public static final Creator<ClassManageGroup> CREATOR = new Creator<ClassManageGroup>() {
        @Override
        public ClassManageGroup createFromParcel(Parcel in) {
            return new ClassManageGroup(in);
        }

        @Override
        public ClassManageGroup[] newArray(int size) {
            return new ClassManageGroup[size];
        }
    };
}
