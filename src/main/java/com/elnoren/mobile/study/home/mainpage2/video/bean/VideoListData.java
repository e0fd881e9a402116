/*
 * Holds one page of a video list, with its paging fields (the last-page flag, the page size and
 * the last value) and its VideoItem entries. writeToParcel and the Parcel constructor carry the
 * three paging values first and the typed item list last, in the same order on both sides.
 */
package com.elnoren.mobile.study.home.mainpage2.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VideoListData implements Parcelable {
    public int lastPage;       // 是否最后一页
    public int pageSize;       // 每页数量
    /**
     * A long, so it is written with writeLong and read with readLong; mixing in int calls would
     * misalign the list that follows.
     */
    public long lastValue;     // 本次查询的最后一条数据的序号
    public List<VideoItem> list;

    public int getLastPage() {
        return lastPage;
    }

    public long getLastValue() {
        return lastValue;
    }

    public List<VideoItem> getList() {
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

    public void setList(List<VideoItem> list) {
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
        dest.writeInt(this.lastPage);
        dest.writeInt(this.pageSize);
        dest.writeLong(this.lastValue);
        // Each VideoItem is written by its own writeToParcel, so its transient attVideoInfo is not
        // carried; a null list comes back as null.
        dest.writeTypedList(this.list);
    }

    public VideoListData() {
    }

    public VideoListData(Parcel in) {
        this.lastPage = in.readInt();
        this.pageSize = in.readInt();
        this.lastValue = in.readLong();
        // Reads the paging values in write order and rebuilds the items with VideoItem.CREATOR.
        this.list = in.createTypedArrayList(VideoItem.CREATOR);
    }

    public static final Parcelable.Creator<VideoListData> CREATOR = new Parcelable.Creator<VideoListData>() {
        @Override
        public VideoListData createFromParcel(Parcel source) {
            return new VideoListData(source);
        }

        @Override
        public VideoListData[] newArray(int size) {
            return new VideoListData[size];
        }
    };
}
