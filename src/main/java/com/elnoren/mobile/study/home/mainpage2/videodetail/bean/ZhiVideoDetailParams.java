/*
 * Bundles the arguments a video detail screen is opened with: the video uuid, its aspect ratio, a
 * paging cursor (lastPage and lastValue, the same names and types as the history view model's
 * cursor), and three optional source-specific parameter objects. The whole bundle travels as a
 * Parcelable, so writeToParcel and the Parcel constructor must handle the fields in the same
 * order. Each nested object is written with writeParcelable, so any of them may be null.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class ZhiVideoDetailParams implements Parcelable {
    public String uuid;
    public float aspectRatio;

    public int lastPage;
    public long lastValue;

    public Param4Main param4Main;// 主页
    public Param4History param4History; // 历史浏览
    public Param4PersonInfo param4PersonInfo;

    public static final Creator<ZhiVideoDetailParams> CREATOR = new Creator<ZhiVideoDetailParams>() {
        @Override
        public ZhiVideoDetailParams createFromParcel(Parcel parcel) {
            return new ZhiVideoDetailParams(parcel);
        }

        @Override
        public ZhiVideoDetailParams[] newArray(int size) {
            return new ZhiVideoDetailParams[size];
        }
    };

    public ZhiVideoDetailParams() {
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public int getLastPage() {
        return lastPage;
    }

    public long getLastValue() {
        return lastValue;
    }

    public Param4History getParam4History() {
        return param4History;
    }

    public Param4Main getParam4Main() {
        return param4Main;
    }

    public Param4PersonInfo getParam4PersonInfo() {
        return param4PersonInfo;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(long lastValue) {
        this.lastValue = lastValue;
    }

    public void setParam4History(Param4History param4History) {
        this.param4History = param4History;
    }

    public void setParam4Main(Param4Main param4Main) {
        this.param4Main = param4Main;
    }

    public void setParam4PersonInfo(Param4PersonInfo param4PersonInfo) {
        this.param4PersonInfo = param4PersonInfo;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order is string, float, int, long, then the three nested parcelables. The Parcel
     * constructor reads in exactly this order, and a field added to one side but not the other
     * shifts every read after it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.uuid);
        parcel.writeFloat(this.aspectRatio);
        parcel.writeInt(this.lastPage);
        parcel.writeLong(this.lastValue);
        parcel.writeParcelable(this.param4Main, i);
        parcel.writeParcelable(this.param4History, i);
        parcel.writeParcelable(this.param4PersonInfo, i);
    }

    public ZhiVideoDetailParams(Parcel in) {
        this.uuid = in.readString();
        this.aspectRatio = in.readFloat();
        this.lastPage = in.readInt();
        this.lastValue = in.readLong();
        // Each nested read passes that class's class loader so readParcelable can locate its
        // CREATOR. A null written by writeParcelable is read back as null.
        this.param4Main = in.readParcelable(Param4Main.class.getClassLoader());
        this.param4History = in.readParcelable(Param4History.class.getClassLoader());
        this.param4PersonInfo = in.readParcelable(Param4PersonInfo.class.getClassLoader());
    }
}
