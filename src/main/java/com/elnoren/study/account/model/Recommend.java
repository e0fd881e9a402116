package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Recommendation setting of the user; all is 1 when personal recommendations are on.
 */
public class Recommend implements Parcelable {
    public int all;

    public int getAll() {
        return all;
    }

    public void setAll(int all) {
        this.all = all;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.all);
    }

    public Recommend() {
    }

    public Recommend(Parcel in) {
        this.all = in.readInt();
    }

    public static final Creator<Recommend> CREATOR = new Creator<Recommend>() {
        @Override
        public Recommend createFromParcel(Parcel source) {
            return new Recommend(source);
        }

        @Override
        public Recommend[] newArray(int size) {
            return new Recommend[size];
        }
    };
}
