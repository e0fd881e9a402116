/*
 * Holds one video label, with a numeric id, a string uuid, a title, a sort value and insert and
 * update times, behind plain getters and setters. writeToParcel and the Parcel constructor pass
 * all seven fields in one shared order, and the CREATOR field lets Android and VideoLabelData
 * rebuild labels and arrays of labels.
 */
package com.elnoren.mobile.study.home.mainpage2.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoLabel implements Parcelable {
    public String bbsid;
    public int id;
    public String uuid;
    public String title;
    public int sort;
    public long insertTime;
    public long updateTime;

    public String getBbsid() {
        return bbsid;
    }

    public int getId() {
        return id;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public int getSort() {
        return sort;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel layout is string, int, string, string, int, long, long; the constructor below
     * must keep exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bbsid);
        dest.writeInt(this.id);
        dest.writeString(this.uuid);
        dest.writeString(this.title);
        dest.writeInt(this.sort);
        dest.writeLong(this.insertTime);
        dest.writeLong(this.updateTime);
    }

    public VideoLabel() {
    }

    /**
     * Mirrors writeToParcel, reading id and sort as ints and the two times as longs.
     */
    public VideoLabel(Parcel in) {
        this.bbsid = in.readString();
        this.id = in.readInt();
        this.uuid = in.readString();
        this.title = in.readString();
        this.sort = in.readInt();
        this.insertTime = in.readLong();
        this.updateTime = in.readLong();
    }

    /**
     * VideoLabelData uses this creator to rebuild each label in its typed list.
     */
    public static final Creator<VideoLabel> CREATOR = new Creator<VideoLabel>() {
        @Override
        public VideoLabel createFromParcel(Parcel source) {
            return new VideoLabel(source);
        }

        @Override
        public VideoLabel[] newArray(int size) {
            return new VideoLabel[size];
        }
    };
}
