/*
 * Carries a string payload, a message and an int result across a Parcel, using the field order
 * data, msg, result in both writeToParcel and the Parcel constructor.
 */
package com.elnoren.mobile.intelligentclassroom.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectCodeInfo implements Parcelable {

    public String data;

    public String msg;

    public int result;

    public String getData() {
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
        dest.writeString(data);
        dest.writeString(msg);
        dest.writeInt(result);
    }


    public static final Creator<ConnectCodeInfo> CREATOR = new Creator<ConnectCodeInfo>() {
        @Override
        public ConnectCodeInfo createFromParcel(Parcel source) {
            return new ConnectCodeInfo(source);
        }

        @Override
        public ConnectCodeInfo[] newArray(int size) {
            return new ConnectCodeInfo[size];
        }
    };

    /**
     * Leaves both strings null and result 0 until the fields are assigned.
     */
    public ConnectCodeInfo() {

    }

    /**
     * Reads in exactly the order writeToParcel writes. Reordering one side alone would put the
     * message into data and misread result.
     */
    public ConnectCodeInfo(Parcel parcel) {
        data = parcel.readString();
        msg = parcel.readString();
        result = parcel.readInt();
    }
}
