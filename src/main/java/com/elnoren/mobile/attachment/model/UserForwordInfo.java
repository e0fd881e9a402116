package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a user's profile, forwarded to others.
 */
public class UserForwordInfo implements Parcelable {

    private String uid;
    private String puid;
    private String name;
    private String nick;
    private String pic;
    private int sex;
    private String phone;
    private String email;
    private String dept;
    private String schoolname;
    private String fid;
    private String inviteCode;
    private long expireTime;
    private long rights;
    private int hiddenDept;
    private int hiddenEmail;
    private int hiddenName;
    private int hiddenPhone;
    private int hiddenSchoolName;
    private int isShield;
    private int showQrcode;
    private int myFriendCount;
    private int myReplyCount;
    private int mySpecialCount;
    private int mySpecialsSubCount;
    private float myStarCount;
    private int openedNoteCount;
    private int replyCount;
    private int topicCount;

    public UserForwordInfo() {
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

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setRights(long rights) {
        this.rights = rights;
    }

    public void setHiddenDept(int hiddenDept) {
        this.hiddenDept = hiddenDept;
    }

    public void setHiddenEmail(int hiddenEmail) {
        this.hiddenEmail = hiddenEmail;
    }

    public void setHiddenName(int hiddenName) {
        this.hiddenName = hiddenName;
    }

    public void setHiddenPhone(int hiddenPhone) {
        this.hiddenPhone = hiddenPhone;
    }

    public void setHiddenSchoolName(int hiddenSchoolName) {
        this.hiddenSchoolName = hiddenSchoolName;
    }

    public void setIsShield(int isShield) {
        this.isShield = isShield;
    }

    public void setShowQrcode(int showQrcode) {
        this.showQrcode = showQrcode;
    }

    public void setMyFriendCount(int myFriendCount) {
        this.myFriendCount = myFriendCount;
    }

    public void setMyReplyCount(int myReplyCount) {
        this.myReplyCount = myReplyCount;
    }

    public void setMySpecialCount(int mySpecialCount) {
        this.mySpecialCount = mySpecialCount;
    }

    public void setMySpecialsSubCount(int mySpecialsSubCount) {
        this.mySpecialsSubCount = mySpecialsSubCount;
    }

    public void setMyStarCount(float myStarCount) {
        this.myStarCount = myStarCount;
    }

    public void setOpenedNoteCount(int openedNoteCount) {
        this.openedNoteCount = openedNoteCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.puid);
        dest.writeString(this.name);
        dest.writeString(this.nick);
        dest.writeString(this.pic);
        dest.writeInt(this.sex);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.dept);
        dest.writeString(this.schoolname);
        dest.writeString(this.fid);
        dest.writeString(this.inviteCode);
        dest.writeLong(this.expireTime);
        dest.writeLong(this.rights);
        dest.writeInt(this.hiddenDept);
        dest.writeInt(this.hiddenEmail);
        dest.writeInt(this.hiddenName);
        dest.writeInt(this.hiddenPhone);
        dest.writeInt(this.hiddenSchoolName);
        dest.writeInt(this.isShield);
        dest.writeInt(this.showQrcode);
        dest.writeInt(this.myFriendCount);
        dest.writeInt(this.myReplyCount);
        dest.writeInt(this.mySpecialCount);
        dest.writeInt(this.mySpecialsSubCount);
        dest.writeFloat(this.myStarCount);
        dest.writeInt(this.openedNoteCount);
        dest.writeInt(this.replyCount);
        dest.writeInt(this.topicCount);
    }

    protected UserForwordInfo(Parcel in) {
        this.uid = in.readString();
        this.puid = in.readString();
        this.name = in.readString();
        this.nick = in.readString();
        this.pic = in.readString();
        this.sex = in.readInt();
        this.phone = in.readString();
        this.email = in.readString();
        this.dept = in.readString();
        this.schoolname = in.readString();
        this.fid = in.readString();
        this.inviteCode = in.readString();
        this.expireTime = in.readLong();
        this.rights = in.readLong();
        this.hiddenDept = in.readInt();
        this.hiddenEmail = in.readInt();
        this.hiddenName = in.readInt();
        this.hiddenPhone = in.readInt();
        this.hiddenSchoolName = in.readInt();
        this.isShield = in.readInt();
        this.showQrcode = in.readInt();
        this.myFriendCount = in.readInt();
        this.myReplyCount = in.readInt();
        this.mySpecialCount = in.readInt();
        this.mySpecialsSubCount = in.readInt();
        this.myStarCount = in.readFloat();
        this.openedNoteCount = in.readInt();
        this.replyCount = in.readInt();
        this.topicCount = in.readInt();
    }

    public static final Creator<UserForwordInfo> CREATOR = new Creator<UserForwordInfo>() {
        @Override
        public UserForwordInfo createFromParcel(Parcel source) {
            return new UserForwordInfo(source);
        }

        @Override
        public UserForwordInfo[] newArray(int size) {
            return new UserForwordInfo[size];
        }
    };
}
