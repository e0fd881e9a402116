/*
 * Month totals held as the ints leaveCount, attendCount, goOutCount, overtimeCount,
 * goOutTotalCount, overtimeTotalCount, lateCount and earlyCount, plus a list of per-day
 * CountDateBean entries, all moved through Parcel. The parcel layout puts dailyCounts in the
 * middle, after the first four counts and before the other four. The Parcel constructor mirrors
 * that exact order, so the list cannot be moved on one side only.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MonthlyCountBean implements Parcelable {

    public static final Creator<MonthlyCountBean> CREATOR = new Creator<MonthlyCountBean>() {
        @Override
        public MonthlyCountBean createFromParcel(Parcel in) {
            return new MonthlyCountBean(in);
        }

        @Override
        public MonthlyCountBean[] newArray(int size) {
            return new MonthlyCountBean[size];
        }
    };

    public int leaveCount;
    public int attendCount;
    public int goOutCount;
    public int overtimeCount;
    public int goOutTotalCount;
    public int overtimeTotalCount;
    public int lateCount;
    public int earlyCount;
    public List<CountDateBean> dailyCounts;

    public int getAttendCount() {
        return attendCount;
    }

    public List<CountDateBean> getDailyCounts() {
        return dailyCounts;
    }

    public int getEarlyCount() {
        return earlyCount;
    }

    public int getGoOutCount() {
        return goOutCount;
    }

    public int getGoOutTotalCount() {
        return goOutTotalCount;
    }

    public int getLateCount() {
        return lateCount;
    }

    public int getLeaveCount() {
        return leaveCount;
    }

    public int getOvertimeCount() {
        return overtimeCount;
    }

    public int getOvertimeTotalCount() {
        return overtimeTotalCount;
    }

    /**
     * Only earlyCount and lateCount have setters; the other counts change only through their
     * public fields.
     */
    public void setEarlyCount(int earlyCount) {
        this.earlyCount = earlyCount;
    }

    public void setLateCount(int lateCount) {
        this.lateCount = lateCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.leaveCount);
        dest.writeInt(this.attendCount);
        dest.writeInt(this.goOutCount);
        dest.writeInt(this.overtimeCount);
        // writeTypedList writes a -1 length for a null list and createTypedArrayList reads that
        // back as null, so a null dailyCounts stays null.
        dest.writeTypedList(this.dailyCounts);
        dest.writeInt(this.goOutTotalCount);
        dest.writeInt(this.overtimeTotalCount);
        dest.writeInt(this.lateCount);
        dest.writeInt(this.earlyCount);
    }

    public MonthlyCountBean() {
    }

    public MonthlyCountBean(Parcel in) {
        this.leaveCount = in.readInt();
        this.attendCount = in.readInt();
        this.goOutCount = in.readInt();
        this.overtimeCount = in.readInt();
        // Must be read fifth, right after overtimeCount, to match where writeToParcel placed the
        // list.
        this.dailyCounts = in.createTypedArrayList(CountDateBean.CREATOR);
        this.goOutTotalCount = in.readInt();
        this.overtimeTotalCount = in.readInt();
        this.lateCount = in.readInt();
        this.earlyCount = in.readInt();
    }
}
