package com.elnoren.mobile.statistic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 云盘文件打开时的统计信息：来源 bookFrom、扩展参数 ext 与文件的 objectId。It travels inside
 * CloudParams as its analysis object, so it is Parcelable.
 */
public class YunPanAnalysis implements Parcelable {

    public int bookFrom;
    public String ext;
    public String objectId;

    public YunPanAnalysis() {
    }

    public YunPanAnalysis(Parcel in) {
        bookFrom = in.readInt();
        ext = in.readString();
        objectId = in.readString();
    }

    public int getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(int bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bookFrom);
        dest.writeString(ext);
        dest.writeString(objectId);
    }

    public static final Creator<YunPanAnalysis> CREATOR = new Creator<YunPanAnalysis>() {
        @Override
        public YunPanAnalysis createFromParcel(Parcel source) {
            return new YunPanAnalysis(source);
        }

        @Override
        public YunPanAnalysis[] newArray(int size) {
            return new YunPanAnalysis[size];
        }
    };
}
