package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Attachment card of a chat group: its id, name, member avatars and invite code.
 */
public class AttChatGroup implements Parcelable {

    private String groupId;
    private String groupName;
    private ArrayList<String> listPic;
    private String inviteCode;

    public AttChatGroup() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ArrayList<String> getListPic() {
        return listPic;
    }

    public void setListPic(ArrayList<String> listPic) {
        this.listPic = listPic;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.groupName);
        dest.writeStringList(this.listPic);
        dest.writeString(this.inviteCode);
    }

    protected AttChatGroup(Parcel in) {
        this.groupId = in.readString();
        this.groupName = in.readString();
        this.listPic = in.createStringArrayList();
        this.inviteCode = in.readString();
    }

    public static final Creator<AttChatGroup> CREATOR = new Creator<AttChatGroup>() {
        @Override
        public AttChatGroup createFromParcel(Parcel source) {
            return new AttChatGroup(source);
        }

        @Override
        public AttChatGroup[] newArray(int size) {
            return new AttChatGroup[size];
        }
    };
}
