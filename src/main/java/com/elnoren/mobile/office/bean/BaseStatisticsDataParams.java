/*
 * Carries paging and summary numbers as a Parcelable. The Parcel constructor reads in the same
 * order writeToParcel writes, total first, which differs from the order the fields are declared
 * in, so both must change together.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseStatisticsDataParams implements Parcelable {

    public int cpage;
    public float duration;
    public int pageSize;
    public int total;
    public int userCount;

    public BaseStatisticsDataParams() {
    }

    /**
     * Order here is total, cpage, pageSize, userCount, then duration; swapping two of the ints
     * would silently exchange their values, since all four read as plain ints.
     */
    public BaseStatisticsDataParams(Parcel in) {
        total = in.readInt();
        cpage = in.readInt();
        pageSize = in.readInt();
        userCount = in.readInt();
        duration = in.readFloat();
    }

    public static final Creator<BaseStatisticsDataParams> CREATOR = new Creator<BaseStatisticsDataParams>() {
        @Override
        public BaseStatisticsDataParams createFromParcel(Parcel in) {
            return new BaseStatisticsDataParams(in);
        }

        @Override
        public BaseStatisticsDataParams[] newArray(int size) {
            return new BaseStatisticsDataParams[size];
        }
    };

    public int getCpage() {
        return cpage;
    }

    public float getDuration() {
        return duration;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public int getUserCount() {
        return userCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(cpage);
        dest.writeInt(pageSize);
        dest.writeInt(userCount);
        // Written last as a float, matching the final readFloat in the constructor.
        dest.writeFloat(duration);
    }
}
