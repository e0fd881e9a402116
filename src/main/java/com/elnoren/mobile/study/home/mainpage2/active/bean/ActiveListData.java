/*
 * One page of the activity-list response, parcelable so it can cross component boundaries. The
 * view model treats lastPage equal to 1 as the final page and sends lastValue back as the cursor
 * for the next request, where -1 asks for the first page. The parcel constructor reads the fields
 * in exactly the order writeToParcel writes them.
 */
package com.elnoren.mobile.study.home.mainpage2.active.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * 动态列表的 data 数据.
 */
public class ActiveListData implements Parcelable {

    /**
     * 1 marks the final page; any other value lets the view model request more.
     */
    public int lastPage;
    public int pageSize;
    /**
     * Cursor echoed into the next request; it is stored before the items are filtered.
     */
    public long lastValue;
    public List<Resource> list;

    public ActiveListData() {
    }

    public int getLastPage() {
        return lastPage;
    }

    public long getLastValue() {
        return lastValue;
    }

    public List<Resource> getList() {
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

    public void setList(List<Resource> list) {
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
        // Order is lastPage, pageSize, lastValue, list; any change here must be mirrored in the
        // Parcel constructor.
        dest.writeInt(this.lastPage);
        dest.writeInt(this.pageSize);
        dest.writeLong(this.lastValue);
        dest.writeTypedList(this.list);
    }

    public ActiveListData(Parcel in) {
        this.lastPage = in.readInt();
        this.pageSize = in.readInt();
        this.lastValue = in.readLong();
        // A list written as null is read back as null.
        this.list = in.createTypedArrayList(Resource.CREATOR);
    }

    public static final Parcelable.Creator<ActiveListData> CREATOR = new Parcelable.Creator<ActiveListData>() {
        @Override
        public ActiveListData createFromParcel(Parcel source) {
            return new ActiveListData(source);
        }

        @Override
        public ActiveListData[] newArray(int size) {
            return new ActiveListData[size];
        }
    };
}
