/*
 * Holds an int data value, a message and an int result, and moves them through a Parcel in the
 * order data, msg, result.
 */
package com.elnoren.mobile.intelligentclassroom.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 连接码校验
 */
public class ConnectCodeValidateInfo implements Parcelable {

    public int data;

    public String msg;

    public int result;

    public int getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Here data is written with writeInt, unlike the string data of the connect-code response,
        // so parcels of the two classes are not interchangeable.
        dest.writeInt(data);
        dest.writeString(msg);
        dest.writeInt(result);
    }

    public static final Creator<ConnectCodeValidateInfo> CREATOR = new Creator<ConnectCodeValidateInfo>() {
        @Override
        public ConnectCodeValidateInfo createFromParcel(Parcel source) {
            return new ConnectCodeValidateInfo(source);
        }

        @Override
        public ConnectCodeValidateInfo[] newArray(int size) {
            return new ConnectCodeValidateInfo[size];
        }
    };

    public ConnectCodeValidateInfo() {

    }

    /**
     * Must read int, string, int in the same order that writeToParcel writes them.
     */
    public ConnectCodeValidateInfo(Parcel parcel) {
        data = parcel.readInt();
        msg = parcel.readString();
        result = parcel.readInt();
    }
}
