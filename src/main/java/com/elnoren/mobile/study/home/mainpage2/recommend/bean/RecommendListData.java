/*
 * Parcelable paging state and page content for a recommendation list: the last cursor value, last
 * page number, page size and a list of Resource entries. It only holds and transfers data.
 * writeToParcel and the Parcel constructor must keep the same field order, because each read takes
 * the next value from the stream.
 */
package com.elnoren.mobile.study.home.mainpage2.recommend.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

public class RecommendListData implements Parcelable {


    /**
     * 上次id
     */
    public String lastValue;
    /**
     * 上一次访问页码
     */
    public int lastPage;
    /**
     * 上一次访问的页面数量
     */
    public int pageSize;

    /**
     * 资源列表
     */
    public List<Resource> list;

    public int getLastPage() {
        return lastPage;
    }

    public String getLastValue() {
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

    public void setLastValue(String lastValue) {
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
        dest.writeString(this.lastValue);
        dest.writeInt(this.lastPage);
        dest.writeInt(this.pageSize);
        // writeTypedList stores the list size before the entries and writes a null list as -1.
        // createTypedArrayList reads that back as null, so an absent list stays null rather than
        // becoming empty.
        dest.writeTypedList(this.list);
    }

    public RecommendListData() {
    }

    public RecommendListData(Parcel in) {
        this.lastValue = in.readString();
        this.lastPage = in.readInt();
        this.pageSize = in.readInt();
        // Resource.CREATOR rebuilds each element, so every entry must be a Resource written by its
        // own writeToParcel.
        this.list = in.createTypedArrayList(Resource.CREATOR);
    }

    public static final Parcelable.Creator<RecommendListData> CREATOR = new Parcelable.Creator<RecommendListData>() {
        @Override
        public RecommendListData createFromParcel(Parcel source) {
            return new RecommendListData(source);
        }

        @Override
        public RecommendListData[] newArray(int size) {
            return new RecommendListData[size];
        }
    };
}
