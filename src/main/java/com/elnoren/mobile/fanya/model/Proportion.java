package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

//单项权重占比，value 形如 "40%"，key 为提交时的参数名
public class Proportion implements Parcelable {

    private String key;
    private String value;

    public Proportion() {
    }

    public Proportion(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<Proportion> CREATOR = new Parcelable.Creator<Proportion>() {
        @Override
        public Proportion createFromParcel(Parcel source) {
            return new Proportion(source);
        }

        @Override
        public Proportion[] newArray(int size) {
            return new Proportion[size];
        }
    };
}
