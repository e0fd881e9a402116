package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Accounts bound to the user, under the JSON keys cx_fanya and cx_opac.
 */
public class AccountInfo implements Parcelable {
    public CxFanya cx_fanya;
    public CxOpac cx_opac;

    public CxFanya getCx_fanya() {
        return cx_fanya;
    }

    public void setCx_fanya(CxFanya cx_fanya) {
        this.cx_fanya = cx_fanya;
    }

    public CxOpac getCx_opac() {
        return cx_opac;
    }

    public void setCx_opac(CxOpac cx_opac) {
        this.cx_opac = cx_opac;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.cx_fanya, flags);
        dest.writeParcelable(this.cx_opac, flags);
    }

    public AccountInfo() {
    }

    public AccountInfo(Parcel in) {
        this.cx_fanya = in.readParcelable(CxFanya.class.getClassLoader());
        this.cx_opac = in.readParcelable(CxOpac.class.getClassLoader());
    }

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel source) {
            return new AccountInfo(source);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}
