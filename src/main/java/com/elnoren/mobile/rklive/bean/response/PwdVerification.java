/*
 * Carries the response that says whether a live session requires a password: a result code, a
 * message and an integer flag in data. The three fields travel through a Parcel in a fixed order,
 * written by writeToParcel and read back by the Parcel constructor.
 */
package com.elnoren.mobile.rklive.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 验证直播密码时的响应对象
 */
public class PwdVerification implements Parcelable {

    public int result;
    public String msg;
    public int data;

    public static final Creator<PwdVerification> CREATOR = new Creator<PwdVerification>() {
        @Override
        public PwdVerification createFromParcel(Parcel source) {
            return new PwdVerification(source);
        }

        @Override
        public PwdVerification[] newArray(int size) {
            return new PwdVerification[size];
        }
    };

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public int getData() {
        return data;
    }

    /**
     * 判断是否需要进行密码验证
     *
     * @return “返回true时”表示该直播需要进行密码验证
     */
    public boolean needVerify() {
        // Only the value 1 counts as needing verification; any other data, including the default
        // 0, gives false.
        return data == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in the Parcel constructor.
        dest.writeInt(result);
        dest.writeString(msg);
        dest.writeInt(data);
    }

    public PwdVerification() {
    }

    public PwdVerification(Parcel in) {
        result = in.readInt();
        msg = in.readString();
        data = in.readInt();
    }
}
