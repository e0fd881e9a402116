/*
 * Leave type parameters: the BaseStatisticsDataParams fields plus a list of LeaveTypeBean, which
 * getLeaveTypes turns into a list of names.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeaveTypeParams extends BaseStatisticsDataParams {

    public static final Creator<LeaveTypeParams> CREATOR = new Creator<LeaveTypeParams>() {
        @Override
        public LeaveTypeParams createFromParcel(Parcel in) {
            return new LeaveTypeParams(in);
        }

        @Override
        public LeaveTypeParams[] newArray(int size) {
            return new LeaveTypeParams[size];
        }
    };

    public List<LeaveTypeBean> leaveTypeList;

    public List<LeaveTypeBean> getLeaveTypeList() {
        return leaveTypeList;
    }

    /**
     * Returns each entry's tname in list order; for example, entries named A and B give [A, B],
     * and a null name stays a null element. A null or empty list gives an empty list. Both results
     * are unmodifiable, so callers must copy before changing them.
     */
    public List<String> getLeaveTypes() {
        if (leaveTypeList == null || leaveTypeList.size() == 0) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<>(leaveTypeList.size());
        for(LeaveTypeBean leaveTypeBean : leaveTypeList) {
            list.add(leaveTypeBean.getTname());
        }
        return Collections.unmodifiableList(list);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each element goes out with its class name, and the constructor resolves it through the
        // context class loader after super(in) has read the parent's fields.
        dest.writeList(this.leaveTypeList);
    }

    public LeaveTypeParams() {
    }

    public LeaveTypeParams(Parcel in) {
        super(in);
        // readList fills the given list, so it must exist first
        this.leaveTypeList = new ArrayList<>();
        in.readList(this.leaveTypeList, Thread.currentThread().getContextClassLoader());
    }
}
