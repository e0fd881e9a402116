package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The latest reply of a topic or note (JSON "lastReply"): who wrote it, its text and time. A uid
 * of 0 means the topic has no reply yet.
 */
public class LastReply implements Parcelable {

    private int replyId;
    private int uid;
    private int puid;
    private String name;
    private String nick;
    private String content;
    private long time;

    public LastReply() {
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.replyId);
        dest.writeInt(this.uid);
        dest.writeInt(this.puid);
        dest.writeString(this.name);
        dest.writeString(this.nick);
        dest.writeString(this.content);
        dest.writeLong(this.time);
    }

    protected LastReply(Parcel in) {
        this.replyId = in.readInt();
        this.uid = in.readInt();
        this.puid = in.readInt();
        this.name = in.readString();
        this.nick = in.readString();
        this.content = in.readString();
        this.time = in.readLong();
    }

    public static final Creator<LastReply> CREATOR = new Creator<LastReply>() {
        @Override
        public LastReply createFromParcel(Parcel source) {
            return new LastReply(source);
        }

        @Override
        public LastReply[] newArray(int size) {
            return new LastReply[size];
        }
    };
}
