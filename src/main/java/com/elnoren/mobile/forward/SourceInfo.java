package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * Where forwarded content comes from: its source type (1 topic, 2 note, 7 group, 8 notice), the
 * source's group, creator and topic ids, and the attachments forwarded with it.
 */
public class SourceInfo implements Parcelable {

    private int type;
    private int source_type;
    private String source_circles;
    private String source_createrId;
    private String source_topicId;
    private List<Attachment> attachment;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSource_type() {
        return source_type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public String getSource_circles() {
        return source_circles;
    }

    public void setSource_circles(String source_circles) {
        this.source_circles = source_circles;
    }

    public String getSource_createrId() {
        return source_createrId;
    }

    public void setSource_createrId(String source_createrId) {
        this.source_createrId = source_createrId;
    }

    public String getSource_topicId() {
        return source_topicId;
    }

    public void setSource_topicId(String source_topicId) {
        this.source_topicId = source_topicId;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public SourceInfo() {
    }

    protected SourceInfo(Parcel in) {
        type = in.readInt();
        source_type = in.readInt();
        source_circles = in.readString();
        source_createrId = in.readString();
        source_topicId = in.readString();
        attachment = in.createTypedArrayList(Attachment.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(source_type);
        dest.writeString(source_circles);
        dest.writeString(source_createrId);
        dest.writeString(source_topicId);
        dest.writeTypedList(attachment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SourceInfo> CREATOR = new Creator<SourceInfo>() {
        @Override
        public SourceInfo createFromParcel(Parcel in) {
            return new SourceInfo(in);
        }

        @Override
        public SourceInfo[] newArray(int size) {
            return new SourceInfo[size];
        }
    };
}
