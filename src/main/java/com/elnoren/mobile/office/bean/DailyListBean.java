/*
 * Carries one page of PunchRecord entries with total, cpage and pageSize as a Parcelable. The
 * three ints are written first and the typed list last, and the Parcel constructor reads them back
 * in that order. PunchRecord must itself be Parcelable with a CREATOR, since each list element is
 * rebuilt through it.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DailyListBean implements Parcelable {
    public int total;
    public int cpage;
    public int pageSize;
    public List<PunchRecord> punchList;

    public DailyListBean() {
    }

    public DailyListBean(Parcel in) {
        total = in.readInt();
        cpage = in.readInt();
        pageSize = in.readInt();
        // Rebuilds each element with PunchRecord.CREATOR; a list written as null comes back null,
        // and an empty list comes back as an empty ArrayList.
        punchList = in.createTypedArrayList(PunchRecord.CREATOR);
    }

    public static final Creator<DailyListBean> CREATOR = new Creator<DailyListBean>() {
        @Override
        public DailyListBean createFromParcel(Parcel in) {
            return new DailyListBean(in);
        }

        @Override
        public DailyListBean[] newArray(int size) {
            return new DailyListBean[size];
        }
    };

    public int getCpage() {
        return cpage;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Returns the stored list, which may be null.
     */
    public List<PunchRecord> getPunchList() {
        return punchList;
    }

    public int getTotal() {
        return total;
    }

    public void setCpage(int cpage) {
        this.cpage = cpage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPunchList(List<PunchRecord> punchList) {
        this.punchList = punchList;
    }

    public void setTotal(int total) {
        this.total = total;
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
        dest.writeTypedList(punchList);
    }
}
