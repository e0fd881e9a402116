/*
 * Carries a single integer check result through an Android Parcel as one int. readFromParcel
 * refills an existing instance the same way the Parcel constructor builds a new one.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DomainCheck implements Parcelable {

    public int checkResult;

    /**
     * Leaves checkResult at Java's default of 0 until setCheckResult or readFromParcel assigns it.
     */
    public DomainCheck() {

    }

    public int getCheckResult() {
        return checkResult;
    }

    /**
     * Reuses this object rather than creating one, reading the same single int that writeToParcel
     * writes.
     */
    public void readFromParcel(Parcel source) {
        checkResult = source.readInt();
    }

    public void setCheckResult(int checkResult) {
        this.checkResult = checkResult;
    }

    public static final Creator<DomainCheck> CREATOR = new Creator<DomainCheck>() {
        @Override
        public DomainCheck createFromParcel(Parcel in) {
            return new DomainCheck(in);
        }

        @Override
        public DomainCheck[] newArray(int size) {
            return new DomainCheck[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(checkResult);
    }

    /**
     * Reads the one int written by writeToParcel. Because there is only one field, no ordering
     * constraint applies.
     */
    public DomainCheck(Parcel in) {
        checkResult = in.readInt();
    }
}
