/*
 * Carries the reason a login screen is opened, as an int code, plus an optional nested message
 * holder, between Android components through Parcel. The outer and nested classes each write their
 * fields in a fixed order and read them back in that same order in their Parcel constructors. Each
 * class exposes a CREATOR that the platform calls to rebuild instances.
 */
package com.elnoren.mobile.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录参数
 */
public class LoginParams implements Parcelable {

    public static final int FROM_SWITCH_ACCOUNT = 1; // 切换账号
    public static final int FROM_MULTI_DEVICE_LOGIN = 2; // 多设备登录

    public int from;
    public Params2 params2;

    public LoginParams() {
    }

    public static LoginParams create(int from) {
        LoginParams params = new LoginParams();
        params.from = from;
        return params;
    }

    /**
     * Always marks the origin as multi-device login, so a caller that passes a message never sets
     * from separately.
     */
    public static LoginParams create(Params2 params2) {
        LoginParams params = new LoginParams();
        params.from = FROM_MULTI_DEVICE_LOGIN;
        params.params2 = params2;
        return params;
    }

    public static class Params2 implements Parcelable {
        public String message;

        public Params2() {
        }

        public static Params2 create(String message) {
            Params2 params = new Params2();
            params.message = message;
            return params;
        }

        public static final Parcelable.Creator<Params2> CREATOR = new Parcelable.Creator<Params2>() {

            public Params2 createFromParcel(Parcel in) {
                return new Params2(in);
            }

            public Params2[] newArray(int size) {
                return new Params2[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(message);
        }

        public Params2(Parcel in) {
            message = in.readString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here must match the Parcel constructor below: the int first, then the
        // nested object, which may be null.
        out.writeInt(from);
        out.writeParcelable(params2, flags);
    }

    public static final Parcelable.Creator<LoginParams> CREATOR = new Parcelable.Creator<LoginParams>() {

        public LoginParams createFromParcel(Parcel in) {
            return new LoginParams(in);
        }

        public LoginParams[] newArray(int size) {
            return new LoginParams[size];
        }
    };

    public LoginParams(Parcel in) {
        from = in.readInt();
        // The nested class's loader lets the platform find Params2 while unmarshalling; a null
        // params2 written above reads back as null.
        params2 = in.readParcelable(Params2.class.getClassLoader());
    }
}
