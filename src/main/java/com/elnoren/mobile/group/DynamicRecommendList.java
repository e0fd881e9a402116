package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of recommendations of one type shown as one row of the dynamic feed.
 */
public class DynamicRecommendList implements Parcelable {

    private int type;
    private List<DynamicRecommend> list = new ArrayList<>();

    public DynamicRecommendList() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<DynamicRecommend> getList() {
        return list;
    }

    public void setList(List<DynamicRecommend> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeTypedList(this.list);
    }

    protected DynamicRecommendList(Parcel in) {
        this.type = in.readInt();
        this.list = in.createTypedArrayList(DynamicRecommend.CREATOR);
    }

    public static final Creator<DynamicRecommendList> CREATOR = new Creator<DynamicRecommendList>() {
        @Override
        public DynamicRecommendList createFromParcel(Parcel source) {
            return new DynamicRecommendList(source);
        }

        @Override
        public DynamicRecommendList[] newArray(int size) {
            return new DynamicRecommendList[size];
        }
    };
}
