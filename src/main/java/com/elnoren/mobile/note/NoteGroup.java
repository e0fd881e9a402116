package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A group the note lists can be filtered by: a built-in group (all, same unit, ...) named by its
 * id, or a contact group (id 3) named by groupId.
 */
public class NoteGroup implements Parcelable {

    private int id;
    private String name;
    private String groupId;
    private String puid;

    public NoteGroup() {
    }

    public NoteGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    /**
     * Two groups are the same when their ids match and, for contact groups, their group ids too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NoteGroup)) {
            return false;
        }
        NoteGroup other = (NoteGroup) o;
        return id == other.id && TextUtils.equals(groupId, other.groupId);
    }

    @Override
    public int hashCode() {
        return 31 * id + (groupId == null ? 0 : groupId.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.groupId);
        dest.writeString(this.puid);
    }

    protected NoteGroup(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.groupId = in.readString();
        this.puid = in.readString();
    }

    public static final Creator<NoteGroup> CREATOR = new Creator<NoteGroup>() {
        @Override
        public NoteGroup createFromParcel(Parcel source) {
            return new NoteGroup(source);
        }

        @Override
        public NoteGroup[] newArray(int size) {
            return new NoteGroup[size];
        }
    };
}
