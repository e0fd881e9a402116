/*
 * Request parameters that add a list of OvertimeSsBean entries to BaseStatisticsDataParams. Both
 * writeToParcel and the Parcel constructor handle the superclass first and the list second, so the
 * two sides must keep that order.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * //加班请求参数
 */
public class OvertimeParams extends BaseStatisticsDataParams {

    public List<OvertimeSsBean> overtimeList;

    public OvertimeParams() {
        super();
    }

    public List<OvertimeSsBean> getOvertimeList() {
        return overtimeList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList tags each element with its type so that readList can rebuild it on the reading
        // side.
        dest.writeList(this.overtimeList);
    }

    public OvertimeParams(Parcel in) {
        super(in);
        // A fresh ArrayList is allocated for readList to fill, and its elements are instantiated
        // through the current thread's context class loader.
        this.overtimeList = new ArrayList<>();
        in.readList(this.overtimeList, Thread.currentThread().getContextClassLoader());
    }

    public static final Creator<OvertimeParams> CREATOR = new Creator<OvertimeParams>() {
        @Override
        public OvertimeParams createFromParcel(Parcel source) {
            return new OvertimeParams(source);
        }

        @Override
        public OvertimeParams[] newArray(int size) {
            return new OvertimeParams[size];
        }
    };
}
