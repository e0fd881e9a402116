/*
 * Pairs the BaseStatisticsDataParams fields with a goOutList of OutSsBean entries and parcels them
 * parent first.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class OutParams extends BaseStatisticsDataParams {

    public static final Creator<OutParams> CREATOR = new Creator<OutParams>() {
        @Override
        public OutParams createFromParcel(Parcel in) {
            return new OutParams(in);
        }

        @Override
        public OutParams[] newArray(int size) {
            return new OutParams[size];
        }
    };

    public List<OutSsBean> goOutList;

    public List<OutSsBean> getGoOutList() {
        return goOutList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList records each element's class, and readList in the constructor resolves it
        // through the context class loader after super(in) has read the parent's fields.
        dest.writeList(this.goOutList);
    }

    public OutParams() {
    }

    public OutParams(Parcel in) {
        super(in);
        // readList fills the given list, so it must exist first
        this.goOutList = new ArrayList<>();
        in.readList(this.goOutList, Thread.currentThread().getContextClassLoader());
    }
}
