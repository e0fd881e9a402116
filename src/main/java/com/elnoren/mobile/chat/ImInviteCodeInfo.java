/*
 * Holds the invite details for one chat group: system and group ids, a short link, the invite
 * code, a second URL, and an expiry given as text, a long and an int. It is a plain bean with
 * getters and setters. It is also a Parcelable, whose writeToParcel and Parcel constructor move
 * the eight fields in one fixed order.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class ImInviteCodeInfo implements Parcelable {
    public String sysid;
    public String chatgroupId;
    public String shortLink;
    public String inviteCode;
    public String code2Url;
    public String expireTimeText;
    public long expireTime;
    public int expire;

    public String getChatgroupId() {
        return chatgroupId;
    }

    public void setChatgroupId(String chatgroupId) {
        this.chatgroupId = chatgroupId;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getShortLink() {
        return shortLink;
    }

    public void setShortLink(String shortLink) {
        this.shortLink = shortLink;
    }

    public String getSysid() {
        return sysid;
    }

    public void setSysid(String sysid) {
        this.sysid = sysid;
    }

    public String getCode2Url() {
        return code2Url;
    }

    public void setCode2Url(String code2Url) {
        this.code2Url = code2Url;
    }

    public String getExpireTimeText() {
        return expireTimeText;
    }

    public void setExpireTimeText(String expireTimeText) {
        this.expireTimeText = expireTimeText;
    }

    public ImInviteCodeInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fields go out as six strings, then the long, then the int. The Parcel constructor must
     * read them back in exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sysid);
        dest.writeString(this.chatgroupId);
        dest.writeString(this.shortLink);
        dest.writeString(this.inviteCode);
        dest.writeString(this.code2Url);
        dest.writeString(this.expireTimeText);
        dest.writeLong(this.expireTime);
        dest.writeInt(this.expire);
    }

    /**
     * Each read takes the next value in writeToParcel's order. Swapping two string reads would
     * silently exchange their values rather than fail.
     */
    public ImInviteCodeInfo(Parcel in) {
        this.sysid = in.readString();
        this.chatgroupId = in.readString();
        this.shortLink = in.readString();
        this.inviteCode = in.readString();
        this.code2Url = in.readString();
        this.expireTimeText = in.readString();
        this.expireTime = in.readLong();
        this.expire = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to size typed arrays
     * during unparcelling.
     */
    public static final Parcelable.Creator<ImInviteCodeInfo> CREATOR = new Parcelable.Creator<ImInviteCodeInfo>() {
        @Override
        public ImInviteCodeInfo createFromParcel(Parcel source) {
            return new ImInviteCodeInfo(source);
        }

        @Override
        public ImInviteCodeInfo[] newArray(int size) {
            return new ImInviteCodeInfo[size];
        }
    };
}
