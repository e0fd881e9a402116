package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Attachment card of a group (circle): name, logos, creator and the links to join it.
 */
public class AttGroupInfo implements Parcelable {

    private String groupId;
    private String bbsId;
    private String groupName;
    private List<String> groupLogo;
    private String shareUrl;
    private String inviteCode;
    private String creatorId;
    private String creatorName;
    private String creatorLogo;
    private long createTime;
    private int ctype;

    public AttGroupInfo() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<String> getGroupLogo() {
        return groupLogo;
    }

    public void setGroupLogo(List<String> groupLogo) {
        this.groupLogo = groupLogo;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreatorLogo(String creatorLogo) {
        this.creatorLogo = creatorLogo;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.bbsId);
        dest.writeString(this.groupName);
        dest.writeStringList(this.groupLogo);
        dest.writeString(this.shareUrl);
        dest.writeString(this.inviteCode);
        dest.writeString(this.creatorId);
        dest.writeString(this.creatorName);
        dest.writeString(this.creatorLogo);
        dest.writeLong(this.createTime);
        dest.writeInt(this.ctype);
    }

    protected AttGroupInfo(Parcel in) {
        this.groupId = in.readString();
        this.bbsId = in.readString();
        this.groupName = in.readString();
        this.groupLogo = in.createStringArrayList();
        this.shareUrl = in.readString();
        this.inviteCode = in.readString();
        this.creatorId = in.readString();
        this.creatorName = in.readString();
        this.creatorLogo = in.readString();
        this.createTime = in.readLong();
        this.ctype = in.readInt();
    }

    public static final Creator<AttGroupInfo> CREATOR = new Creator<AttGroupInfo>() {
        @Override
        public AttGroupInfo createFromParcel(Parcel source) {
            return new AttGroupInfo(source);
        }

        @Override
        public AttGroupInfo[] newArray(int size) {
            return new AttGroupInfo[size];
        }
    };
}
