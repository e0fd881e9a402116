/*
 * Leave statistics parameters: the BaseStatisticsDataParams fields followed by a list of
 * LeaveSsBean entries.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   :请假参数
 * </pre>
 */
public class LeaveParams extends BaseStatisticsDataParams {

    public static final Creator<LeaveParams> CREATOR = new Creator<LeaveParams>() {
        @Override
        public LeaveParams createFromParcel(Parcel in) {
            return new LeaveParams(in);
        }

        @Override
        public LeaveParams[] newArray(int size) {
            return new LeaveParams[size];
        }
    };

    public List<LeaveSsBean> leaveList;

    public List<LeaveSsBean> getLeaveList() {
        return leaveList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList stores each element with its class name, unlike writeTypedList, so the reading
        // side finds each entry's class through the class loader given to readList.
        dest.writeList(this.leaveList);
    }

    public LeaveParams() {
    }

    /**
     * super(in) has to run first because the parent's fields come before the list in the parcel.
     */
    public LeaveParams(Parcel in) {
        super(in);
        // readList fills the given list, so it must exist first
        this.leaveList = new ArrayList<>();
        in.readList(this.leaveList, Thread.currentThread().getContextClassLoader());
    }
}
