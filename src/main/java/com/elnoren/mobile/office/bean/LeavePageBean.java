/*
 * Statistics grouped by the person on leave: the BaseStatisticsDataParams fields followed by a
 * list of LeaveBean entries.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;

import java.util.List;

/**
 * 按请假人统计
 */
public class LeavePageBean extends BaseStatisticsDataParams {

    public static final Creator<LeavePageBean> CREATOR = new Creator<LeavePageBean>() {
        @Override
        public LeavePageBean createFromParcel(Parcel in) {
            return new LeavePageBean(in);
        }

        @Override
        public LeavePageBean[] newArray(int size) {
            return new LeavePageBean[size];
        }
    };

    public List<LeaveBean> userList;

    public List<LeaveBean> getUserList() {
        return userList;
    }

    /**
     * The parent's fields go first and the list last; the Parcel constructor matches this by
     * calling super(in) before createTypedArrayList.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.userList);
    }

    public LeavePageBean() {
    }

    public LeavePageBean(Parcel in) {
        super(in);
        this.userList = in.createTypedArrayList(LeaveBean.CREATOR);
    }
}
