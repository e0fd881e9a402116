package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Code list section of the account; the app reads none of its values, it is only carried with the account.
 */
public class CodeInfos implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public CodeInfos() {
    }

    public CodeInfos(Parcel in) {
    }

    public static final Creator<CodeInfos> CREATOR = new Creator<CodeInfos>() {
        @Override
        public CodeInfos createFromParcel(Parcel source) {
            return new CodeInfos(source);
        }

        @Override
        public CodeInfos[] newArray(int size) {
            return new CodeInfos[size];
        }
    };
}
