package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * Praised note reply as shown in a praise entry.
 */
public class PariseNoteReply implements Parcelable {
    public String id;
    public String name;
    public String content;
    public List<TopicImage> imgData;
    public List<Attachment> attachment;

    public PariseNoteReply() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.content);
        dest.writeTypedList(this.imgData);
        dest.writeTypedList(this.attachment);
    }

    protected PariseNoteReply(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.content = in.readString();
        this.imgData = in.createTypedArrayList(TopicImage.CREATOR);
        this.attachment = in.createTypedArrayList(Attachment.CREATOR);
    }

    public static final Creator<PariseNoteReply> CREATOR = new Creator<PariseNoteReply>() {
        @Override
        public PariseNoteReply createFromParcel(Parcel source) {
            return new PariseNoteReply(source);
        }

        @Override
        public PariseNoteReply[] newArray(int size) {
            return new PariseNoteReply[size];
        }
    };
}
