package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * Praised topic reply as shown in a praise entry.
 */
public class PariseTopicReply implements Parcelable {
    public int id;
    public String content;
    public String creatorName;
    public List<TopicImage> imgData;
    public List<Attachment> attachment;

    public PariseTopicReply() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public List<TopicImage> getImgData() {
        return imgData;
    }

    public void setImgData(List<TopicImage> imgData) {
        this.imgData = imgData;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.content);
        dest.writeString(this.creatorName);
        dest.writeTypedList(this.imgData);
        dest.writeTypedList(this.attachment);
    }

    protected PariseTopicReply(Parcel in) {
        this.id = in.readInt();
        this.content = in.readString();
        this.creatorName = in.readString();
        this.imgData = in.createTypedArrayList(TopicImage.CREATOR);
        this.attachment = in.createTypedArrayList(Attachment.CREATOR);
    }

    public static final Creator<PariseTopicReply> CREATOR = new Creator<PariseTopicReply>() {
        @Override
        public PariseTopicReply createFromParcel(Parcel source) {
            return new PariseTopicReply(source);
        }

        @Override
        public PariseTopicReply[] newArray(int size) {
            return new PariseTopicReply[size];
        }
    };
}
