/*
 * Holds three extension strings, cataid, key and rid, that a UserEvent can carry; writeToParcel,
 * the Parcel constructor and readFromParcel move them across a Parcel in that order.
 */
package com.elnoren.monitor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserEventExt implements Parcelable {
    public String cataid;
    public String key;
    public String rid;

    public UserEventExt() {
    }

    /**
     * Reads cataid, key, rid in the order writeToParcel writes them; any of them written as null
     * reads back as null.
     */
    public UserEventExt(Parcel in) {
        cataid = in.readString();
        key = in.readString();
        rid = in.readString();
    }

    public static final Creator<UserEventExt> CREATOR = new Creator<UserEventExt>() {
        @Override
        public UserEventExt createFromParcel(Parcel in) {
            return new UserEventExt(in);
        }

        @Override
        public UserEventExt[] newArray(int size) {
            return new UserEventExt[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cataid);
        dest.writeString(key);
        dest.writeString(rid);
    }

    public void readFromParcel(Parcel in) {
        cataid = in.readString();
        key = in.readString();
        rid = in.readString();
    }
}
