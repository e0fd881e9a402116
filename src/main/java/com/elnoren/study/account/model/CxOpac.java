package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Binding of the library (OPAC) account: its login id bit, bind and login pages and the hints shown on the bind form.
 */
public class CxOpac implements Parcelable {
    public int loginId;
    public String boundUrl;
    public String loginUrl;
    public String tiptitle;
    public String tipuname;
    public String tippwd;

    public int getLoginId() {
        return loginId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public String getBoundUrl() {
        return boundUrl;
    }

    public void setBoundUrl(String boundUrl) {
        this.boundUrl = boundUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getTiptitle() {
        return tiptitle;
    }

    public void setTiptitle(String tiptitle) {
        this.tiptitle = tiptitle;
    }

    public String getTipuname() {
        return tipuname;
    }

    public void setTipuname(String tipuname) {
        this.tipuname = tipuname;
    }

    public String getTippwd() {
        return tippwd;
    }

    public void setTippwd(String tippwd) {
        this.tippwd = tippwd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.loginId);
        dest.writeString(this.boundUrl);
        dest.writeString(this.loginUrl);
        dest.writeString(this.tiptitle);
        dest.writeString(this.tipuname);
        dest.writeString(this.tippwd);
    }

    public CxOpac() {
    }

    public CxOpac(Parcel in) {
        this.loginId = in.readInt();
        this.boundUrl = in.readString();
        this.loginUrl = in.readString();
        this.tiptitle = in.readString();
        this.tipuname = in.readString();
        this.tippwd = in.readString();
    }

    public static final Creator<CxOpac> CREATOR = new Creator<CxOpac>() {
        @Override
        public CxOpac createFromParcel(Parcel source) {
            return new CxOpac(source);
        }

        @Override
        public CxOpac[] newArray(int size) {
            return new CxOpac[size];
        }
    };
}
