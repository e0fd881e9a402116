/*
 * Wraps a Hyphenate EMMessage type and its EMMessageBody so the pair can be passed as one
 * Parcelable. The type enum crosses the parcel as its ordinal, with -1 standing for null, and the
 * body is nested through writeParcelable.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;

import app.cache.store.Logger2;

public class ChatMessageBody implements Parcelable {

    public EMMessage.Type type;

    public EMMessageBody messageBody;

    public ChatMessageBody() {

    }

    public EMMessageBody getMessageBody() {
        return messageBody;
    }

    public EMMessage.Type getType() {
        return type;
    }

    public void setMessageBody(EMMessageBody messageBody) {
        this.messageBody = messageBody;
    }

    public void setType(EMMessage.Type type) {
        this.type = type;
    }

    public static final Creator<ChatMessageBody> CREATOR = new Creator<ChatMessageBody>() {
        @Override
        public ChatMessageBody createFromParcel(Parcel in) {
            return new ChatMessageBody(in);
        }

        @Override
        public ChatMessageBody[] newArray(int size) {
            return new ChatMessageBody[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes the enum by position. For example, the constant at index 2 is written as 2, and
        // a null type is written as -1. Decoding relies on EMMessage.Type listing its constants in
        // the same order on the reading side.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeParcelable(messageBody, flags);
    }

    /**
     * Maps the ordinal back through EMMessage.Type.values(), with -1 restoring null. Any
     * Throwable, such as an out-of-range ordinal, is logged and swallowed. Fields not yet assigned
     * when it is thrown stay null.
     */
    public ChatMessageBody(Parcel in) {
        try {
            int tmpType = in.readInt();
            type = tmpType == -1 ? null : EMMessage.Type.values()[tmpType];
            // The EMMessageBody class loader lets the Parcel locate and instantiate the concrete
            // body class that was written.
            messageBody = in.readParcelable(EMMessageBody.class.getClassLoader());
        } catch (Throwable throwable) {
            Logger2.getLogger().getLog().i("ChatMessageBody", "new error = " + throwable);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
