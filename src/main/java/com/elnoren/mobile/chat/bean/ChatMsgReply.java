/*
 * Describes a message being replied to, parcelled as one unit. It holds the sender uid and name, a
 * timestamp, its ChatMsgBody, and the message id, from, to and group id values, plus a group flag.
 * The body is nested with writeParcelable and read back with ChatMsgBody's class loader, so
 * ChatMsgBody's own CREATOR handles that part. readFromParcel and the Parcel constructor repeat
 * the same nine-step read sequence that mirrors writeToParcel.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatMsgReply implements Parcelable {

    public String uid;
    public String name;
    public long timestamp;
    public ChatMsgBody body;
    public String messageId;
    public String messageFrom;
    public String messageTo;
    public String messageGroupId;
    public boolean isGroup;

    public ChatMsgReply() {

    }

    public ChatMsgBody getBody() {
        return body;
    }

    public String getMessageFrom() {
        return messageFrom;
    }

    public String getMessageGroupId() {
        return messageGroupId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageTo() {
        return messageTo;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUid() {
        return uid;
    }

    public boolean isGroup() {
        return isGroup;
    }

    /**
     * Performs the same reads as the Parcel constructor but fills this object instead of building
     * a new one. Any change to the field order must be made here, in the constructor and in
     * writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        uid = source.readString();
        name = source.readString();
        timestamp = source.readLong();
        // Passing ChatMsgBody's class loader lets the Parcel resolve that class. A body written as
        // null comes back as null.
        body = source.readParcelable(ChatMsgBody.class.getClassLoader());
        messageId = source.readString();
        messageFrom = source.readString();
        messageTo = source.readString();
        messageGroupId = source.readString();
        isGroup = source.readByte() != 0;
    }

    public void setBody(ChatMsgBody body) {
        this.body = body;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    public void setMessageGroupId(String messageGroupId) {
        this.messageGroupId = messageGroupId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageTo(String messageTo) {
        this.messageTo = messageTo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Looked up by the name CREATOR. createFromParcel forwards to the Parcel constructor at the
     * bottom of the class.
     */
    public static final Creator<ChatMsgReply> CREATOR = new Creator<ChatMsgReply>() {
        @Override
        public ChatMsgReply createFromParcel(Parcel in) {
            return new ChatMsgReply(in);
        }

        @Override
        public ChatMsgReply[] newArray(int size) {
            return new ChatMsgReply[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeLong(timestamp);
        // The nested body sits between the timestamp and messageId. Its own written fields occupy
        // that slot, and the reads after it depend on ChatMsgBody consuming exactly what it wrote.
        dest.writeParcelable(body, flags);
        dest.writeString(messageId);
        dest.writeString(messageFrom);
        dest.writeString(messageTo);
        dest.writeString(messageGroupId);
        // Written last as 1 or 0, so it is also the last value read.
        dest.writeByte((byte) (isGroup ? 1 : 0));
    }

    /**
     * Same nine reads, in the same order, as readFromParcel and writeToParcel.
     */
    public ChatMsgReply(Parcel in) {
        uid = in.readString();
        name = in.readString();
        timestamp = in.readLong();
        body = in.readParcelable(ChatMsgBody.class.getClassLoader());
        messageId = in.readString();
        messageFrom = in.readString();
        messageTo = in.readString();
        messageGroupId = in.readString();
        isGroup = in.readByte() != 0;
    }
}
