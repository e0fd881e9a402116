/*
 * Carries one page of ClockUser entries, held in unpunchList, plus total, cpage and pageSize, as a
 * Parcelable. Its layout matches DailyListBean: three ints then a typed list, read in the same
 * order they are written. Each ClockUser is written by its own writeToParcel and rebuilt through
 * ClockUser.CREATOR.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DailyUnPunchedPersonListBean implements Parcelable {

    public int total;
    public int cpage;
    public int pageSize;
    public List<ClockUser> unpunchList;

    public DailyUnPunchedPersonListBean() {
    }

    public DailyUnPunchedPersonListBean(Parcel in) {
        total = in.readInt();
        cpage = in.readInt();
        pageSize = in.readInt();
        // Returns null when a null list was written, so callers of getUnpunchList must allow for
        // null.
        unpunchList = in.createTypedArrayList(ClockUser.CREATOR);
    }

    public static final Creator<DailyUnPunchedPersonListBean> CREATOR = new Creator<DailyUnPunchedPersonListBean>() {
        @Override
        public DailyUnPunchedPersonListBean createFromParcel(Parcel in) {
            return new DailyUnPunchedPersonListBean(in);
        }

        @Override
        public DailyUnPunchedPersonListBean[] newArray(int size) {
            return new DailyUnPunchedPersonListBean[size];
        }
    };

    public int getCpage() {
        return cpage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public List<ClockUser> getUnpunchList() {
        return unpunchList;
    }

    public void setCpage(int cpage) {
        this.cpage = cpage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUnpunchList(List<ClockUser> unpunchList) {
        this.unpunchList = unpunchList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(cpage);
        dest.writeInt(pageSize);
        // writeTypedList writes the size and then each element; a null list is written as a
        // negative size, which the read side turns back into null.
        dest.writeTypedList(unpunchList);
    }
}
