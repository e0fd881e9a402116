package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user named with "@" in a topic, reply, note or notice, as the @me list returns it.
 */
public class User4AtMe implements Parcelable {

    public static final Creator<User4AtMe> CREATOR = new Creator<User4AtMe>() {
        @Override
        public User4AtMe createFromParcel(Parcel in) {
            return new User4AtMe(in);
        }

        @Override
        public User4AtMe[] newArray(int size) {
            return new User4AtMe[size];
        }
    };

    public String uid;
    public String puid;
    public String name;

    public User4AtMe() {
    }

    protected User4AtMe(Parcel in) {
        uid = in.readString();
        puid = in.readString();
        name = in.readString();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(puid);
        dest.writeString(name);
    }
}
