/*
 * Carries a video count and a subject count as a Parcelable value, both starting at -1.
 * writeToParcel and the Parcel constructor both handle the video count first and the subject count
 * second. A parcel holds plain ints with no names, so the two must stay in the same order.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

public class TabDataCounter implements Parcelable {
    public int zhiVideoCount = -1;
    public int subjectCount = -1;

    public int getSubjectCount() {
        return subjectCount;
    }

    public int getZhiVideoCount() {
        return zhiVideoCount;
    }

    public void setSubjectCount(int subjectCount) {
        this.subjectCount = subjectCount;
    }

    public void setZhiVideoCount(int zhiVideoCount) {
        this.zhiVideoCount = zhiVideoCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.zhiVideoCount);
        dest.writeInt(this.subjectCount);
    }

    public TabDataCounter() {
    }

    public TabDataCounter(Parcel in) {
        this.zhiVideoCount = in.readInt();
        this.subjectCount = in.readInt();
    }

    public static final Parcelable.Creator<TabDataCounter> CREATOR = new Parcelable.Creator<TabDataCounter>() {
        @Override
        public TabDataCounter createFromParcel(Parcel source) {
            return new TabDataCounter(source);
        }

        @Override
        public TabDataCounter[] newArray(int size) {
            return new TabDataCounter[size];
        }
    };
}
