package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Code section of the account; the app reads none of its values, it is only carried with the account.
 */
public class CodeInfo implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public CodeInfo() {
    }

    public CodeInfo(Parcel in) {
    }

    public static final Creator<CodeInfo> CREATOR = new Creator<CodeInfo>() {
        @Override
        public CodeInfo createFromParcel(Parcel source) {
            return new CodeInfo(source);
        }

        @Override
        public CodeInfo[] newArray(int size) {
            return new CodeInfo[size];
        }
    };
}
