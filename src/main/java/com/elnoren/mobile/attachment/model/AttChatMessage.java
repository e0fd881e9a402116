package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of forwarded chat messages; the title shown is the conversation's name.
 */
public class AttChatMessage implements Parcelable {

    private String conversationName;

    public AttChatMessage() {
    }

    public String getConversationName() {
        return conversationName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.conversationName);
    }

    protected AttChatMessage(Parcel in) {
        this.conversationName = in.readString();
    }

    public static final Creator<AttChatMessage> CREATOR = new Creator<AttChatMessage>() {
        @Override
        public AttChatMessage createFromParcel(Parcel source) {
            return new AttChatMessage(source);
        }

        @Override
        public AttChatMessage[] newArray(int size) {
            return new AttChatMessage[size];
        }
    };
}
