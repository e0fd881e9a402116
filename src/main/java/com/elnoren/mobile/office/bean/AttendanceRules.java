/*
 * Describes an attendance rule: start and end times for up to three work periods, noon-break times
 * and a flag for using them, department and group IDs, insert and update timestamps, punch
 * settings, and a comma-separated punch time string. Most fields are public and have only getters;
 * setters exist just for the department, face-punch, flexible-punch, id and range fields. The
 * class is parcelable, and getPunchTimeArray derives its list from punchTimeStr.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendanceRules implements Parcelable {
    public int facePunch;
    public String flexiblePunchSet;
    public int rangeRestriction;
    public String breakEndTime;
    public String breakStartTime;
    public int deptId;
    public String endTime;
    public int hasNoonBreak;
    public int id;
    public long inserttime;
    public String name;
    public int punchBeforeTime;// 上下班打卡前允许提前打卡
    public int punchCountStatus;//打卡方式 默认0
    public int punchShowStatus;//人员是否需要显示星期、节假日、休息等 默认0
    public int scheduleNum;
    public String secondEndTime;
    public String secondStartTime;
    public String startTime;
    public long updatetime;
    public String thirdEndTime;
    public String thirdStartTime;
    public int groupId;
    /**
     * Starts as an empty string rather than null, so getPunchTimeArray can split it on a freshly
     * constructed object. The Parcel constructor replaces it with the parcelled value, which is
     * null if null was written.
     */
    public String punchTimeStr = "";

    public AttendanceRules() {
    }

    public String getBreakEndTime() {
        return breakEndTime;
    }

    public String getBreakStartTime() {
        return breakStartTime;
    }

    public int getDeptId() {
        return deptId;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getFacePunch() {
        return facePunch;
    }

    public String getFlexiblePunchSet() {
        return flexiblePunchSet;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getHasNoonBreak() {
        return hasNoonBreak;
    }

    public int getId() {
        return id;
    }

    public long getInserttime() {
        return inserttime;
    }

    public String getName() {
        return name;
    }

    public int getPunchBeforeTime() {
        return punchBeforeTime;
    }

    public int getPunchCountStatus() {
        return punchCountStatus;
    }

    public int getPunchShowStatus() {
        return punchShowStatus;
    }

    /**
     * Splits punchTimeStr on commas, so "08:30,12:00,18:00" gives three entries. String.split
     * drops trailing empty pieces, so "08:30," gives one entry, and the default empty string gives
     * a one-element array holding "". Requires punchTimeStr to be non-null.
     */
    public String[] getPunchTimeArray() {
        return punchTimeStr.split(",");
    }

    public String getPunchTimeStr() {
        return punchTimeStr;
    }

    public int getRangeRestriction() {
        return rangeRestriction;
    }

    public int getScheduleNum() {
        return scheduleNum;
    }

    public String getSecondEndTime() {
        return secondEndTime;
    }

    public String getSecondStartTime() {
        return secondStartTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getThirdEndTime() {
        return thirdEndTime;
    }

    public String getThirdStartTime() {
        return thirdStartTime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public void setFacePunch(int facePunch) {
        this.facePunch = facePunch;
    }

    public void setFlexiblePunchSet(String flexiblePunchSet) {
        this.flexiblePunchSet = flexiblePunchSet;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRangeRestriction(int rangeRestriction) {
        this.rangeRestriction = rangeRestriction;
    }

    /**
     * Lets Android rebuild AttendanceRules objects and arrays from a Parcel; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Creator<AttendanceRules> CREATOR = new Creator<AttendanceRules>() {
        @Override
        public AttendanceRules createFromParcel(Parcel in) {
            return new AttendanceRules(in);
        }

        @Override
        public AttendanceRules[] newArray(int size) {
            return new AttendanceRules[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values go out in this fixed order, and the Parcel constructor must read them
        // identically. rangeRestriction, punchTimeStr, facePunch and flexiblePunchSet sit after
        // groupId at the end, not where they are declared. Adding a field means placing its write
        // and its read at the same position on both sides.
        dest.writeString(breakEndTime);
        dest.writeString(breakStartTime);
        dest.writeInt(deptId);
        dest.writeString(endTime);
        dest.writeInt(hasNoonBreak);
        dest.writeInt(id);
        dest.writeLong(inserttime);
        dest.writeString(name);
        dest.writeInt(punchBeforeTime);
        dest.writeInt(punchCountStatus);
        dest.writeInt(punchShowStatus);
        dest.writeInt(scheduleNum);
        dest.writeString(secondEndTime);
        dest.writeString(secondStartTime);
        dest.writeString(startTime);
        dest.writeLong(updatetime);
        dest.writeString(thirdEndTime);
        dest.writeString(thirdStartTime);
        dest.writeInt(groupId);
        dest.writeInt(rangeRestriction);
        dest.writeString(punchTimeStr);
        dest.writeInt(facePunch);
        dest.writeString(flexiblePunchSet);
    }

    /**
     * Mirrors writeToParcel read for read. Each long, int and string must come back in the slot it
     * was written to, or every value after the first mismatch lands in the wrong field.
     */
    public AttendanceRules(Parcel in) {
        breakEndTime = in.readString();
        breakStartTime = in.readString();
        deptId = in.readInt();
        endTime = in.readString();
        hasNoonBreak = in.readInt();
        id = in.readInt();
        inserttime = in.readLong();
        name = in.readString();
        punchBeforeTime = in.readInt();
        punchCountStatus = in.readInt();
        punchShowStatus = in.readInt();
        scheduleNum = in.readInt();
        secondEndTime = in.readString();
        secondStartTime = in.readString();
        startTime = in.readString();
        updatetime = in.readLong();
        thirdEndTime = in.readString();
        thirdStartTime = in.readString();
        groupId = in.readInt();
        rangeRestriction = in.readInt();
        punchTimeStr = in.readString();
        facePunch = in.readInt();
        flexiblePunchSet = in.readString();
    }
}
