/*
 * Wraps a chat SDK EMMessage so it can travel in a Parcel. It caches the message's direction, chat
 * type, sender, recipient, id, time and type in public fields the first time each is read. A
 * getter fills its field from the wrapped message only while the field is still null (or zero for
 * the time), so later reads skip the SDK call. Only the wrapped message itself is parcelled; in
 * the copy the cached fields start empty and refill from it when asked for.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.chat.EMMessage;

public class EmMessage implements Parcelable {
    public static final Creator<EmMessage> CREATOR = new Creator<EmMessage>() {
        @Override
        public EmMessage createFromParcel(Parcel in) {
            return new EmMessage(in);
        }

        @Override
        public EmMessage[] newArray(int size) {
            return new EmMessage[size];
        }
    };
    public EMMessage emMessage;
    public EMMessage.Direct direct;
    public EMMessage.ChatType chatType;
    public String from;
    public String msgId;
    public long msgTime;
    public String to;
    public EMMessage.Type type;

    public EmMessage(EMMessage e) {
        emMessage = e;
    }

    public EMMessage.Direct direct() {
        if (direct == null) {
            direct = emMessage.direct();
        }
        return direct;
    }

    public EMMessage.ChatType getChatType() {
        if (chatType == null) {
            chatType = emMessage.getChatType();
        }
        return chatType;
    }

    public EMMessage getEMMessage() {
        return emMessage;
    }

    public String getFrom() {
        if (from == null) {
            from = emMessage.getFrom();
        }
        return from;
    }

    public String getMsgId() {
        if (msgId == null) {
            msgId = emMessage.getMsgId();
        }
        return msgId;
    }

    /**
     * Zero means the time has not been read yet. A time set to 0 through setMsgTime is therefore
     * replaced by the wrapped message's own time on the next call.
     */
    public long getMsgTime() {
        if (msgTime == 0) {
            msgTime = emMessage.getMsgTime();
        }
        return msgTime;
    }

    public String getTo() {
        if (to == null) {
            to = emMessage.getTo();
        }
        return to;
    }

    public EMMessage.Type getType() {
        if (type == null) {
            type = emMessage.getType();
        }
        return type;
    }

    /**
     * The acked state is not cached; both this method and setAcked go straight to the wrapped
     * message.
     */
    public boolean isAcked() {
        return emMessage.isAcked();
    }

    public void setAcked(boolean ack) {
        emMessage.setAcked(ack);
    }

    public void setMsgTime(long mTime) {
        msgTime = mTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(emMessage,flags);
    }
    /**
     * Reads back the one parcelable that writeToParcel wrote, using the SDK class's loader so its
     * type can be resolved.
     */
    public EmMessage(Parcel in) {
        emMessage = in.readParcelable(EMMessage.class.getClassLoader());
    }

}
