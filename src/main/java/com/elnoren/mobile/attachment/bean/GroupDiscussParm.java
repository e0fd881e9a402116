package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The group in which a course activity is discussed.
 */
public class GroupDiscussParm implements Parcelable {

    private String groupId;
    private String groupbbsid;

    public GroupDiscussParm() {
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupbbsid() {
        return groupbbsid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.groupbbsid);
    }

    protected GroupDiscussParm(Parcel in) {
        this.groupId = in.readString();
        this.groupbbsid = in.readString();
    }

    public static final Creator<GroupDiscussParm> CREATOR = new Creator<GroupDiscussParm>() {
        @Override
        public GroupDiscussParm createFromParcel(Parcel source) {
            return new GroupDiscussParm(source);
        }

        @Override
        public GroupDiscussParm[] newArray(int size) {
            return new GroupDiscussParm[size];
        }
    };
}
