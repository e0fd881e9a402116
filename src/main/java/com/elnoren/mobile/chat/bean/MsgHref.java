/*
 * Holds a link record of an href string, a key and an integer type, and moves it through Android
 * Parcels. writeToParcel writes the three fields in a fixed order, and both the Parcel constructor
 * and readFromParcel read them back in that same order. CREATOR is what typed Parcel list reads,
 * such as the one in SenType, use to rebuild each element.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgHref implements Parcelable {
    public String href;
    public String key;

    public int type;

    public MsgHref() {

    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel is read by position, so this order must match the constructor and
        // readFromParcel; reordering one side shifts every later value into the wrong field.
        dest.writeString(href);
        dest.writeString(key);
        dest.writeInt(type);
    }

    public void readFromParcel(Parcel in) {
        href = in.readString();
        key = in.readString();
        type = in.readInt();
    }

    public static final Parcelable.Creator<MsgHref> CREATOR = new Parcelable.Creator<MsgHref>() {
        @Override
        public MsgHref createFromParcel(Parcel source) {
            return new MsgHref(source);
        }

        @Override
        public MsgHref[] newArray(int size) {
            return new MsgHref[size];
        }
    };

    public MsgHref(Parcel in) {
        href = in.readString();
        key = in.readString();
        type = in.readInt();
    }
}
