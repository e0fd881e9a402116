/*
 * Carries a single like count and passes it through a Parcel as one int, written and read back in
 * the same single step.
 */
package com.elnoren.mobile.study.home.mainpage2.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PraiseData implements Parcelable {
    public int praiseCount;    // 点赞数

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.praiseCount);
    }

    public PraiseData() {
    }

    /**
     * Reads the one int that writeToParcel writes, so any field added later must be appended on
     * both sides in the same order.
     */
    public PraiseData(Parcel in) {
        this.praiseCount = in.readInt();
    }

    public static final Creator<PraiseData> CREATOR = new Creator<PraiseData>() {
        @Override
        public PraiseData createFromParcel(Parcel source) {
            return new PraiseData(source);
        }

        @Override
        public PraiseData[] newArray(int size) {
            return new PraiseData[size];
        }
    };
}
