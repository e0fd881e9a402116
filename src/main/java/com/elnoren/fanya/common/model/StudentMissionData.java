/*
 * Bundles a mission group, its child missions and an extra string so they can cross Android
 * Parcels. writeToParcel writes the group, then the typed child list, then ext. The Parcel
 * constructor reads them back in that same order, using the group's class loader and
 * StudentMission.CREATOR.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StudentMissionData implements Parcelable {
    public StudentMissionGroup group;
    public List<StudentMission> childList;
    public String ext;

    public StudentMissionData() {
    }

    public List<StudentMission> getChildList() {
        return childList;
    }

    public String getExt() {
        return ext;
    }

    public StudentMissionGroup getGroup() {
        return group;
    }

    public void setChildList(List<StudentMission> childList) {
        this.childList = childList;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setGroup(StudentMissionGroup group) {
        this.group = group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.group, flags);
        // writeTypedList writes each element through its own writeToParcel without a class name,
        // so the reader must rebuild the elements with StudentMission.CREATOR rather than a class
        // loader.
        dest.writeTypedList(this.childList);
        dest.writeString(this.ext);
    }

    public StudentMissionData(Parcel in) {
        // These three reads must follow the write order in writeToParcel; reordering either side
        // would misread the stream.
        this.group = in.readParcelable(StudentMissionGroup.class.getClassLoader());
        this.childList = in.createTypedArrayList(StudentMission.CREATOR);
        this.ext = in.readString();
    }

    public static final Parcelable.Creator<StudentMissionData> CREATOR = new Parcelable.Creator<StudentMissionData>() {
        @Override
        public StudentMissionData createFromParcel(Parcel source) {
            return new StudentMissionData(source);
        }

        @Override
        public StudentMissionData[] newArray(int size) {
            return new StudentMissionData[size];
        }
    };
}
