/*
 * Wraps one string, main, and carries it across a Parcel; writeToParcel, the Parcel constructor
 * and readFromParcel each handle only that string.
 */
package com.elnoren.monitor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerError implements Parcelable {
    public String main; // 响应内容

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public ServerError() {
    }

    public ServerError(Parcel in) {
        main = in.readString();
    }

    public static final Creator<ServerError> CREATOR = new Creator<ServerError>() {
        @Override
        public ServerError createFromParcel(Parcel in) {
            return new ServerError(in);
        }

        @Override
        public ServerError[] newArray(int size) {
            return new ServerError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(main);
    }

    /**
     * Replaces main in place with the next string in the Parcel, the same read the Parcel
     * constructor does.
     */
    public void readFromParcel(Parcel in) {
        main = in.readString();
    }
}
