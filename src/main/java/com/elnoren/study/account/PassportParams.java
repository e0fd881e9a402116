/*
 * Carries login inputs between Android components as a Parcelable: account, country code,
 * password, mode and type codes, plus nested cookie and switch-info holders. The outer
 * writeToParcel and Parcel constructor must handle fields in the same order. Each nested holder
 * has its own CREATOR for readParcelable to use.
 */
package com.elnoren.study.account;

import android.os.Parcel;
import android.os.Parcelable;

public class PassportParams implements Parcelable{

    /**
     * Values for loginBy; the default is LOGIN_BY_LOGIN (0), which applies when nothing sets it.
     */
    public static final int LOGIN_BY_LOGIN = 0; // 登录页登录
    public static final int LOGIN_BY_SWITCH_ACCOUNT = 1; // 切换帐号
    public static final int LOGIN_BY_SWITCH_ACCOUNT2 = 2; // 切换帐号

    public String fid;

    /**
     * 登录方式
     */
    public int loginBy = LOGIN_BY_LOGIN;

    /**
     * 登录帐号
     */
    public String account;

    public String countryCode;

    /**
     * 登录密码
     */
    public String password;

    /**
     * 登录类型
     */
    public int loginType;

    public Params2 params2;

    public Params3 params3;

    /**
     * Single-string holder; cookies is written and read as one string, null allowed.
     */
    public static class Params2 implements Parcelable {

        public String cookies;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.cookies);
        }

        public Params2() {
        }

        public Params2(Parcel in) {
            this.cookies = in.readString();
        }

        public static final Parcelable.Creator<Params2> CREATOR = new Parcelable.Creator<Params2>() {
            @Override
            public Params2 createFromParcel(Parcel source) {
                return new Params2(source);
            }

            @Override
            public Params2[] newArray(int size) {
                return new Params2[size];
            }
        };
    }

    /**
     * Same pattern as Params2, carrying switchInfo.
     */
    public static class Params3 implements Parcelable {

        public String switchInfo;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.switchInfo);
        }

        public Params3() {
        }

        public Params3(Parcel in) {
            this.switchInfo = in.readString();
        }

        public static final Parcelable.Creator<Params3> CREATOR = new Parcelable.Creator<Params3>() {
            @Override
            public Params3 createFromParcel(Parcel source) {
                return new Params3(source);
            }

            @Override
            public Params3[] newArray(int size) {
                return new Params3[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is fid, loginBy, account, countryCode, password, loginType, params2. The
        // Parcel constructor reads in exactly this order, so a change to one side must be mirrored
        // on the other or later fields read shifted data.
        dest.writeString(this.fid);
        dest.writeInt(this.loginBy);
        dest.writeString(this.account);
        dest.writeString(this.countryCode);
        dest.writeString(this.password);
        dest.writeInt(this.loginType);
        // writeParcelable records the class name before the contents and writes a null marker for
        // a null params2, so readParcelable can return null.
        dest.writeParcelable(this.params2, flags);
    }

    public PassportParams() {
    }

    public PassportParams(Parcel in) {
        this.fid = in.readString();
        this.loginBy = in.readInt();
        this.account = in.readString();
        this.countryCode = in.readString();
        this.password = in.readString();
        this.loginType = in.readInt();
        // The class loader lets readParcelable resolve Params2 by the name written above.
        this.params2 = in.readParcelable(Params2.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild instances and arrays from a parcel; newArray returns an array
     * of nulls.
     */
    public static final Parcelable.Creator<PassportParams> CREATOR = new Parcelable.Creator<PassportParams>() {
        @Override
        public PassportParams createFromParcel(Parcel source) {
            return new PassportParams(source);
        }

        @Override
        public PassportParams[] newArray(int size) {
            return new PassportParams[size];
        }
    };
}
