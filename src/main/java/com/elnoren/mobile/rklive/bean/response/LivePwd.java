/*
 * Holds a server response of result code, message and integer data, and lets Android pass it
 * between components as a Parcelable by writing and reading those three fields in one fixed order.
 */
package com.elnoren.mobile.rklive.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

public class LivePwd implements Parcelable {

    public int result;
    public String msg;
    public int data;

    public static final Creator<LivePwd> CREATOR = new Creator<LivePwd>() {
        @Override
        public LivePwd createFromParcel(Parcel source) {
            return new LivePwd(source);
        }

        @Override
        public LivePwd[] newArray(int size) {
            return new LivePwd[size];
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
     * True only when data equals 1; 0, 2 or any other value gives false.
     */
    public boolean isValidate() {
        return data == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back in this same order, so any change here needs the
        // same change there.
        dest.writeInt(result);
        dest.writeString(msg);
        dest.writeInt(data);
    }

    public LivePwd() {
    }

    public LivePwd(Parcel in) {
        result = in.readInt();
        msg = in.readString();
        data = in.readInt();
    }
}
