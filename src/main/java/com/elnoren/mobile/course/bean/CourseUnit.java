package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit (单元) of a course's chapter list: the server sends unitId and unitName; fold is the
 * list's own state, true while the unit's chapters are collapsed.
 */
public class CourseUnit implements Parcelable {

    private String unitId;
    private String unitName;
    private boolean fold;
    /** The unit's actions (HeaderItem) that the unit list shows under it; not parcelled. */
    private List<Object> childList = new ArrayList<>();

    public CourseUnit() {
    }

    protected CourseUnit(Parcel in) {
        unitId = in.readString();
        unitName = in.readString();
        fold = in.readByte() != 0;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public boolean isFold() {
        return fold;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }

    public List<Object> getChildList() {
        return childList;
    }

    public void setChildList(List<Object> childList) {
        this.childList = childList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unitId);
        dest.writeString(unitName);
        dest.writeByte((byte) (fold ? 1 : 0));
    }

    public static final Creator<CourseUnit> CREATOR = new Creator<CourseUnit>() {
        @Override
        public CourseUnit createFromParcel(Parcel in) {
            return new CourseUnit(in);
        }

        @Override
        public CourseUnit[] newArray(int size) {
            return new CourseUnit[size];
        }
    };
}
