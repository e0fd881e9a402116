/*
 * Describes a file sent in a chat message: its conversation, message id, title, sender uid, name,
 * send time, status, sync flag and the attachment itself. The attachment is kept in two forms, the
 * Attachment object and its JSON string attachStr. Setting one form clears the other, and each
 * getter rebuilds its form from the other on first use and caches it. Equality and hashing use
 * msgId alone, so two records for the same message collapse to one in sets and maps.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imaging.GsonProvider;
import app.attachment.AttachmentParser;

import java.util.Objects;

@NBSInstrumented
public class MessageFileInfo implements Parcelable {
    public static final Creator<MessageFileInfo> CREATOR = new Creator<MessageFileInfo>() {
        @Override
        public MessageFileInfo createFromParcel(Parcel in) {
            return new MessageFileInfo(in);
        }

        @Override
        public MessageFileInfo[] newArray(int size) {
            return new MessageFileInfo[size];
        }
    };
    public int id;
    public String conversationId;
    public String msgId;
    public Attachment attachment;
    public String title;
    public long send_time;
    public String tuid;
    public String name;
    public int status;
    public int sync;
    public int attachmentType;
    public String attachStr;   // attachStr with Attachment's format schema.
    public long topTime;

    public MessageFileInfo() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. attachmentType and topTime are not part
     * of the parcel, so here they keep their default of 0.
     */
    public MessageFileInfo(Parcel in) {
        id = in.readInt();
        conversationId = in.readString();
        msgId = in.readString();
        attachment = in.readParcelable(Attachment.class.getClassLoader());
        attachStr = in.readString();
        send_time = in.readLong();
        title = in.readString();
        tuid = in.readString();
        name = in.readString();
        status = in.readInt();
        sync = in.readInt();
    }

    /**
     * Drops only the cached JSON and keeps attachment, so the next getAttachStr call regenerates
     * the string from it.
     */
    public void clearAttachStr() {
        attachStr = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a MessageFileInfo, even with the same msgId.
        if (o == null || MessageFileInfo.class != o.getClass()) return false;
        MessageFileInfo fileInfo = (MessageFileInfo) o;
        // Objects.equals treats two null msgIds as equal, so all records without an id match each
        // other.
        return Objects.equals(msgId, fileInfo.msgId);
    }

    public String getAttachStr() {
        // Regenerates only when the string is null or empty and an attachment exists; otherwise
        // the stored value, null or empty, is returned as is.
        if (TextUtils.isEmpty(attachStr) && attachment != null) {
            Gson gson = GsonProvider.getGson();
            attachStr = !(gson instanceof Gson) ? gson.toJson(attachment) : NBSGsonInstrumentation.toJson(gson, attachment);
        }
        return attachStr;
    }

    public Attachment getAttachment() {
        if (attachment == null && !TextUtils.isEmpty(attachStr)) {
            // A failed parse leaves attachment null and attachmentType unchanged. Because the
            // condition still holds, the parse is tried again on the next call.
            attachment = AttachmentParser.parseAttachment(attachStr);
            if (attachment != null) {
                // attachmentType is refreshed only here, when parsing from the string;
                // setAttachment does not update it.
                setAttachmentType(attachment.getAttachmentType());
            }
        }
        return attachment;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public int getId() {
        return id;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getName() {
        return name;
    }

    public long getSend_time() {
        return send_time;
    }

    public int getStatus() {
        return status;
    }

    public int getSync() {
        return sync;
    }

    public String getTitle() {
        return title;
    }

    public long getTopTime() {
        return topTime;
    }

    public String getTuid() {
        return tuid;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal objects land in the same
        // hash bucket.
        return Objects.hash(msgId);
    }

    /**
     * Clearing attachment makes the next getAttachment parse this string, so the two forms cannot
     * disagree.
     */
    public void setAttachStr(String attachStr) {
        this.attachStr = attachStr;
        this.attachment = null;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
        this.attachStr = null;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(conversationId);
        dest.writeString(msgId);
        // Both forms are written, so whichever one is present travels, and the reader's lazy
        // getters can rebuild the other.
        dest.writeParcelable(attachment, flags);
        dest.writeString(attachStr);
        dest.writeLong(send_time);
        dest.writeString(title);
        dest.writeString(tuid);
        dest.writeString(name);
        dest.writeInt(status);
        dest.writeInt(sync);
    }
}
