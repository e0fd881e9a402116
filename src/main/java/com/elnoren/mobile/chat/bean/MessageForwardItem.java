/*
 * Represents one message inside a forwarded bundle: its id, sender uid, int type, send time, text
 * content and attachment list. Only these six fields go into a Parcel; text, file, voiceLength and
 * imageUrl are working values that come back as null or 0 on the receiving side. compareTo orders
 * items by send_time ascending, so sorting a list puts the oldest message first.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.elnoren.mobile.attachment.Attachment;

import java.io.File;
import java.util.List;

public class MessageForwardItem implements Parcelable, Comparable<MessageForwardItem> {
    public static final Creator<MessageForwardItem> CREATOR = new Creator<MessageForwardItem>() {
        @Override
        public MessageForwardItem createFromParcel(Parcel in) {
            return new MessageForwardItem(in);
        }

        @Override
        public MessageForwardItem[] newArray(int size) {
            return new MessageForwardItem[size];
        }
    };
    public String msgId;
    public String uid;
    public int type;
    public long send_time;
    public List<Attachment> attachment;
    public String content;

    /**
     * The transient modifier also makes Java serialization skip these fields. They must be set
     * again after an item is unparcelled.
     */
    public transient String text;
    public transient File file;
    public transient long voiceLength;
    public transient String imageUrl;

    public MessageForwardItem() {
    }

    public MessageForwardItem(Parcel in) {
        msgId = in.readString();
        uid = in.readString();
        type = in.readInt();
        content = in.readString();
        send_time = in.readLong();
        // Pairs with writeTypedList in writeToParcel. Each element is rebuilt through
        // Attachment.CREATOR, so Attachment must keep its CREATOR.
        attachment = in.createTypedArrayList(Attachment.CREATOR);
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public String getContent() {
        return content;
    }

    public File getFile() {
        return file;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getSend_time() {
        return send_time;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public long getVoiceLength() {
        return voiceLength;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(uid);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeLong(send_time);
        dest.writeTypedList(attachment);
    }

    @Override
    public int compareTo(@NonNull MessageForwardItem o) {
        // Example: send times 100 and 250 give -1, so the item at 100 sorts first. Equal times
        // give 0, and a stable sort keeps such items in their input order.
        if (this.send_time == o.send_time) {
            return 0;
        }
        // Comparing directly instead of subtracting avoids casting a long difference to int, which
        // could overflow and flip the sign for times far apart.
        return this.send_time < o.send_time ? -1 : 1;
    }
}
