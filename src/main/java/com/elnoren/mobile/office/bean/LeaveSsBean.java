/*
 * Adds a leave type name, a leave type id and two integers, am and pm, to the fields of
 * BaseStatisticsBean, and parcels the parent's fields first. It is the element type of
 * LeaveParams.leaveList.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;

public class LeaveSsBean extends BaseStatisticsBean {

    public static final Creator<LeaveSsBean> CREATOR = new Creator<LeaveSsBean>() {
        @Override
        public LeaveSsBean createFromParcel(Parcel in) {
            return new LeaveSsBean(in);
        }

        @Override
        public LeaveSsBean[] newArray(int size) {
            return new LeaveSsBean[size];
        }
    };

    public String leaveType;
    public int    leaveTypeId;
    public int    am;
    public int    pm;

    public int getAm() {
        return am;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public int getLeaveTypeId() {
        return leaveTypeId;
    }

    public int getPm() {
        return pm;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four subclass fields follow the parent's in this order, and the Parcel constructor
        // reads them back the same way after super(in); inserting a field anywhere else would
        // shift every later read.
        super.writeToParcel(dest, flags);
        dest.writeString(this.leaveType);
        dest.writeInt(this.leaveTypeId);
        dest.writeInt(this.am);
        dest.writeInt(this.pm);
    }

    public LeaveSsBean() {
    }

    public LeaveSsBean(Parcel in) {
        super(in);
        this.leaveType = in.readString();
        this.leaveTypeId = in.readInt();
        this.am = in.readInt();
        this.pm = in.readInt();
    }
}
