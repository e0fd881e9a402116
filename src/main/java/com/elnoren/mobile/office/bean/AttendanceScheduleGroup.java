/*
 * Describes one attendance schedule entry: up to three work periods, noon-break times, department,
 * group name, index, punch date, status, range restriction and a face-punch flag. Equality and
 * hashing use only name, so two entries with different IDs or times but matching names count as
 * the same in collections. The class is parcelable, and writeToParcel and the Parcel constructor
 * share one field order.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.StringUtils3;

public class AttendanceScheduleGroup implements Parcelable {
    public String breakEndTime;
    public String breakStartTime;
    public int deptId;
    public String endTime;
    public int facePunch; //是否人脸识别打卡
    public String groupName;
    public int hasNoonBreak;//是否使用午休时间
    public int id;
    public int index;
    public long inserttime;
    public String name;
    public long punchDate;

    //排班状态
    public int punchStatus;
    //排班打卡范围限制
    public int rangeRestriction = 1;
    public int scheduleNum;
    public String secondEndTime;
    public String secondStartTime;
    public String startTime;
    public long updatetime;
    public String thirdEndTime;
    public String thirdStartTime;

    /**
     * Leaves every field at its default except rangeRestriction, which its initialiser sets to 1.
     * The Parcel constructor overwrites that value with the parcelled one.
     */
    public AttendanceScheduleGroup() {
    }

    /**
     * Compares two names. If StringUtils3.forwardButton holds for both they match, and if it holds
     * for only one they differ. Otherwise they are compared ignoring case, so "Morning" equals
     * "MORNING". The one-sided checks come first so that equalsIgnoreCase runs only when
     * forwardButton holds for neither name.
     */
    private boolean equalsName(String name, String otherName) {
        if (StringUtils3.forwardButton(name) && StringUtils3.forwardButton(otherName)) {
            return true;
        }
        // Reached only when forwardButton does not hold for both names. Each of the next two
        // checks catches the case where exactly one side satisfies it.
        if (StringUtils3.forwardButton(name)) {
            return false;
        }
        if (StringUtils3.forwardButton(otherName)) {
            return false;
        }
        return name.equalsIgnoreCase(otherName);
    }

    /**
     * Two groups are equal when equalsName accepts their names, and every other field, including
     * id, is ignored. The instanceof test also admits subclasses. Any argument that is not a
     * group, including null, gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof AttendanceScheduleGroup) {
            AttendanceScheduleGroup e = (AttendanceScheduleGroup) o;
            // Reads the other side through getName, which returns its name field directly.
            return
                    equalsName(name, e.getName());
        } else {
            return false;
        }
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

    public String getGroupName() {
        return groupName;
    }

    public int getHasNoonBreak() {
        return hasNoonBreak;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public long getInserttime() {
        return inserttime;
    }

    public String getName() {
        return name;
    }

    public long getPunchDate() {
        return punchDate;
    }

    public int getPunchStatus() {
        return punchStatus;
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

    @Override
    public int hashCode() {
        // Hashes the name case-sensitively; blank names, which equals treats as equal, all hash
        // to 0. Names differing only in case are equal but may hash differently.
        return StringUtils3.forwardButton(name) ? 0 : name.hashCode();
    }

    public void setBreakEndTime(String breakEndTime) {
        this.breakEndTime = breakEndTime;
    }

    public void setBreakStartTime(String breakStartTime) {
        this.breakStartTime = breakStartTime;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFacePunch(int facePunch) {
        this.facePunch = facePunch;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHasNoonBreak(int hasNoonBreak) {
        this.hasNoonBreak = hasNoonBreak;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setInserttime(long inserttime) {
        this.inserttime = inserttime;
    }

    /**
     * Changing name changes equals and hashCode. An instance already stored in a hash-based set or
     * map must be removed before renaming and re-added afterwards.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setPunchDate(long punchDate) {
        this.punchDate = punchDate;
    }

    public void setPunchStatus(int punchStatus) {
        this.punchStatus = punchStatus;
    }


    public void setRangeRestriction(int rangeRestriction) {
        this.rangeRestriction = rangeRestriction;
    }

    public void setScheduleNum(int scheduleNum) {
        this.scheduleNum = scheduleNum;
    }

    public void setSecondEndTime(String secondEndTime) {
        this.secondEndTime = secondEndTime;
    }

    public void setSecondStartTime(String secondStartTime) {
        this.secondStartTime = secondStartTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setThirdEndTime(String thirdEndTime) {
        this.thirdEndTime = thirdEndTime;
    }

    public void setThirdStartTime(String thirdStartTime) {
        this.thirdStartTime = thirdStartTime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }


    /**
     * Used by Android to rebuild groups and arrays from a Parcel; createFromParcel hands off to
     * the Parcel constructor.
     */
    public static final Creator<AttendanceScheduleGroup> CREATOR = new Creator<AttendanceScheduleGroup>() {
        @Override
        public AttendanceScheduleGroup createFromParcel(Parcel in) {
            return new AttendanceScheduleGroup(in);
        }

        @Override
        public AttendanceScheduleGroup[] newArray(int size) {
            return new AttendanceScheduleGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in an order that differs from their declarations, with thirdStartTime
        // before thirdEndTime and with rangeRestriction and facePunch last. The Parcel constructor
        // depends on this exact sequence. Every flag here is an int, so no byte encoding is
        // involved.
        dest.writeInt(id);
        dest.writeLong(inserttime);
        dest.writeString(name);
        dest.writeInt(punchStatus);
        dest.writeLong(updatetime);
        dest.writeInt(index);
        dest.writeLong(punchDate);
        dest.writeString(breakEndTime);
        dest.writeString(breakStartTime);
        dest.writeInt(deptId);
        dest.writeString(endTime);
        dest.writeString(startTime);
        dest.writeString(groupName);
        dest.writeInt(hasNoonBreak);
        dest.writeInt(scheduleNum);
        dest.writeString(secondEndTime);
        dest.writeString(secondStartTime);
        dest.writeString(thirdStartTime);
        dest.writeString(thirdEndTime);
        dest.writeInt(rangeRestriction);
        dest.writeInt(facePunch);
    }

    /**
     * Reads back in the order writeToParcel used, for example id, then inserttime, then name.
     * Swapping thirdStartTime and thirdEndTime on only one side would silently exchange the two
     * times, since both are strings and no error is raised.
     */
    public AttendanceScheduleGroup(Parcel in) {
        id = in.readInt();
        inserttime = in.readLong();
        name = in.readString();
        punchStatus = in.readInt();
        updatetime = in.readLong();
        index = in.readInt();
        punchDate = in.readLong();
        breakEndTime = in.readString();
        breakStartTime = in.readString();
        deptId = in.readInt();
        endTime = in.readString();
        startTime = in.readString();
        groupName = in.readString();
        hasNoonBreak = in.readInt();
        scheduleNum = in.readInt();
        secondEndTime = in.readString();
        secondStartTime = in.readString();
        thirdStartTime = in.readString();
        thirdEndTime = in.readString();
        rangeRestriction = in.readInt();
        facePunch = in.readInt();
    }
}
