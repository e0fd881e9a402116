package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend group of the user: its creator, name, member count and members. Two groups are equal
 * when their ids are.
 */
public class FriendGroup implements Parcelable {

    private String id;
    private String uid;
    private String name;
    private int cnt;
    private List<FriendId> users;

    public FriendGroup() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public List<FriendId> getUsers() {
        return users;
    }

    public void setUsers(List<FriendId> users) {
        this.users = users;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FriendGroup)) {
            return false;
        }
        return TextUtils.equals(id, ((FriendGroup) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeInt(cnt);
        dest.writeTypedList(users);
    }

    protected FriendGroup(Parcel in) {
        id = in.readString();
        uid = in.readString();
        name = in.readString();
        cnt = in.readInt();
        users = in.createTypedArrayList(FriendId.CREATOR);
    }

    public static final Creator<FriendGroup> CREATOR = new Creator<FriendGroup>() {
        @Override
        public FriendGroup createFromParcel(Parcel source) {
            return new FriendGroup(source);
        }

        @Override
        public FriendGroup[] newArray(int size) {
            return new FriendGroup[size];
        }
    };
}
