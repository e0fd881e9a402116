/*
 * Wraps a page of DepartmentBean entries with lastPage, lastValue and pageSize, and passes them as
 * a Parcelable. Read order is lastPage, pageSize, lastValue, then the list, matching
 * writeToParcel; lastValue is the only long and is read with readLong.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DepartmentEntity implements Parcelable {

    public int lastPage;
    public long lastValue;
    public int pageSize;
    public List<DepartmentBean> list;

    public DepartmentEntity() {
    }

    public DepartmentEntity(Parcel in) {
        lastPage = in.readInt();
        pageSize = in.readInt();
        lastValue = in.readLong();
        list = in.createTypedArrayList(DepartmentBean.CREATOR);
    }

    public static final Creator<DepartmentEntity> CREATOR = new Creator<DepartmentEntity>() {
        @Override
        public DepartmentEntity createFromParcel(Parcel in) {
            return new DepartmentEntity(in);
        }

        @Override
        public DepartmentEntity[] newArray(int size) {
            return new DepartmentEntity[size];
        }
    };

    public int getLastPage() {
        return lastPage;
    }

    public long getLastValue() {
        return lastValue;
    }

    /**
     * Replaces a null list with a new empty ArrayList and keeps it, so callers never get null and
     * can add to the result directly.
     */
    public List<DepartmentBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(long lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<DepartmentBean> list) {
        this.list = list;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lastPage);
        dest.writeInt(pageSize);
        dest.writeLong(lastValue);
        // Writes the field, not getList(), so a list that was never fetched or set stays null and
        // is read back as null.
        dest.writeTypedList(list);
    }

}
