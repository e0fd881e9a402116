/*
 * Holds a chat message body: a remote path, text content, and a flag saying whether the body is
 * text. It parcels them as two strings followed by one byte.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatMsgBody implements Parcelable {

    public String remotePath;
    public String content;
    public boolean isText;

    public ChatMsgBody() {

    }

    public String getContent() {
        return content;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public boolean isText() {
        return isText;
    }

    /**
     * Refills this existing instance using the same three reads as the Parcel constructor. Both
     * must stay in step with writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        remotePath = source.readString();
        content = source.readString();
        isText = source.readByte() != 0;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setText(boolean text) {
        isText = text;
    }

    public static final Creator<ChatMsgBody> CREATOR = new Creator<ChatMsgBody>() {
        @Override
        public ChatMsgBody createFromParcel(Parcel in) {
            return new ChatMsgBody(in);
        }

        @Override
        public ChatMsgBody[] newArray(int size) {
            return new ChatMsgBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remotePath);
        dest.writeString(content);
        // The boolean travels as a byte, 1 for true and 0 for false. On reading, any nonzero byte
        // counts as true.
        dest.writeByte((byte) (isText ? 1 : 0));
    }

    /**
     * Reads remotePath, content and then the flag byte, mirroring writeToParcel.
     */
    public ChatMsgBody(Parcel in) {
        remotePath = in.readString();
        content = in.readString();
        isText = in.readByte() != 0;
    }
}
