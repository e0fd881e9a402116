/*
 * Wraps a single Recommend value so it can travel through a Parcel. The nested object is written
 * with writeParcelable and read back with readParcelable, so Recommend must itself implement
 * Parcelable.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserConfig implements Parcelable {
    public Recommend recommend;

    public Recommend getRecommend() {
        return recommend;
    }

    public void setRecommend(Recommend recommend) {
        this.recommend = recommend;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.recommend, flags);
    }

    public UserConfig() {
    }

    public UserConfig(Parcel in) {
        // Recommend's class loader resolves the class name written ahead of the data, and a null
        // recommend comes back as null.
        this.recommend = in.readParcelable(Recommend.class.getClassLoader());
    }

    public static final Creator<UserConfig> CREATOR = new Creator<UserConfig>() {
        @Override
        public UserConfig createFromParcel(Parcel source) {
            return new UserConfig(source);
        }

        @Override
        public UserConfig[] newArray(int size) {
            return new UserConfig[size];
        }
    };
}
