/*
 * Holds one page of recommended resources together with its paging counters: page count, page
 * size, current page and total count. The Parcel layout is the four ints in that order followed by
 * a typed list of Resource. The Parcel constructor reads them back in the same order.
 */
package com.elnoren.mobile.study.home.mainpage2.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

public class RecordRecommendData implements Parcelable {

    // 全部分页数量
    public int pageCount;
    // 每页个数
    public int pageSize;
    // 当前页
    public int page;
    // 全部个数
    public int allCount;
    // 应用集合
    public List<Resource> list;


    public int getAllCount() {
        return allCount;
    }

    public List<Resource> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public void setList(List<Resource> list) {
        this.list = list;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public RecordRecommendData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The four ints share one type, so a change in order would silently swap the counters when
     * read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pageCount);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.page);
        dest.writeInt(this.allCount);
        // A null list is written as a null marker and read back as null.
        dest.writeTypedList(this.list);
    }

    public RecordRecommendData(Parcel in) {
        this.pageCount = in.readInt();
        this.pageSize = in.readInt();
        this.page = in.readInt();
        this.allCount = in.readInt();
        // The list is rebuilt element by element through Resource.CREATOR.
        this.list = in.createTypedArrayList(Resource.CREATOR);
    }

    public static final Creator<RecordRecommendData> CREATOR = new Creator<RecordRecommendData>() {
        @Override
        public RecordRecommendData createFromParcel(Parcel source) {
            return new RecordRecommendData(source);
        }

        @Override
        public RecordRecommendData[] newArray(int size) {
            return new RecordRecommendData[size];
        }
    };
}
