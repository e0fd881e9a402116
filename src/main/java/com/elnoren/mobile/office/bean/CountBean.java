/*
 * Holds nine int counters and parcels them as nine consecutive ints. The Parcel constructor reads
 * them in the same order writeToParcel writes them, so a field added to one must be added to the
 * other at the same position. Getters and setters give access, and the public fields can also be
 * used directly.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CountBean implements Parcelable {
    public int clockInCount;
    public int clockOutCount;
    public int goOutCount;
    public int leaveCount;
    public int overtimeCount;
    public int attendCount;
    public int totalUserCount;
    public int lateCount;
    public int earlyCount;

    public CountBean() {
    }

    /**
     * Every value is an int, so reading in the wrong order does not fail; for example, swapping
     * the last two reads would put the written lateCount into earlyCount and the reverse.
     */
    public CountBean(Parcel in) {
        clockInCount = in.readInt();
        clockOutCount = in.readInt();
        goOutCount = in.readInt();
        leaveCount = in.readInt();
        overtimeCount = in.readInt();
        attendCount = in.readInt();
        totalUserCount = in.readInt();
        lateCount = in.readInt();
        earlyCount = in.readInt();
    }

    public static final Creator<CountBean> CREATOR = new Creator<CountBean>() {
        @Override
        public CountBean createFromParcel(Parcel in) {
            return new CountBean(in);
        }

        @Override
        public CountBean[] newArray(int size) {
            return new CountBean[size];
        }
    };

    public int getAttendCount() {
        return attendCount;
    }

    public int getClockInCount() {
        return clockInCount;
    }

    public int getClockOutCount() {
        return clockOutCount;
    }

    public int getGoOutCount() {
        return goOutCount;
    }

    public int getLateCount() {
        return lateCount;
    }

    public int getLeaveCount() {
        return leaveCount;
    }

    /**
     * Named for leave-early but reads earlyCount; setLeaveEarlyCount writes the same field, so the
     * pair stays consistent.
     */
    public int getLeaveEarlyCount() {
        return earlyCount;
    }

    public int getOvertimeCount() {
        return overtimeCount;
    }

    public int getTotalUserCount() {
        return totalUserCount;
    }

    /**
     * Setters only store the value; nothing checks that counts are non-negative or that they add
     * up to totalUserCount.
     */
    public void setAttendCount(int attendCount) {
        this.attendCount = attendCount;
    }

    public void setClockInCount(int clockInCount) {
        this.clockInCount = clockInCount;
    }

    public void setClockOutCount(int clockOutCount) {
        this.clockOutCount = clockOutCount;
    }

    public void setGoOutCount(int goOutCount) {
        this.goOutCount = goOutCount;
    }

    public void setLateCount(int lateCount) {
        this.lateCount = lateCount;
    }

    public void setLeaveCount(int leaveCount) {
        this.leaveCount = leaveCount;
    }

    public void setLeaveEarlyCount(int earlyCount) {
        this.earlyCount = earlyCount;
    }

    public void setOvertimeCount(int overtimeCount) {
        this.overtimeCount = overtimeCount;
    }

    public void setTotalUserCount(int totalUserCount) {
        this.totalUserCount = totalUserCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(clockInCount);
        dest.writeInt(clockOutCount);
        dest.writeInt(goOutCount);
        dest.writeInt(leaveCount);
        dest.writeInt(overtimeCount);
        dest.writeInt(attendCount);
        dest.writeInt(totalUserCount);
        dest.writeInt(lateCount);
        // Last of the nine ints, matching the final read in the Parcel constructor.
        dest.writeInt(earlyCount);
    }
}
