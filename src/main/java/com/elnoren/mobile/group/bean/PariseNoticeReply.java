package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * Praised notice reply as shown in a praise entry.
 */
public class PariseNoticeReply implements Parcelable {
    public int id;
    public String name;
    public String content;
    public List<TopicImage> imgData;
    public List<Attachment> list_attachment;

    public PariseNoticeReply() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public List<Attachment> getList_attachment() {
        return list_attachment;
    }

    public void setList_attachment(List<Attachment> list_attachment) {
        this.list_attachment = list_attachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.content);
        dest.writeTypedList(this.imgData);
        dest.writeTypedList(this.list_attachment);
    }

    protected PariseNoticeReply(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.content = in.readString();
        this.imgData = in.createTypedArrayList(TopicImage.CREATOR);
        this.list_attachment = in.createTypedArrayList(Attachment.CREATOR);
    }

    public static final Creator<PariseNoticeReply> CREATOR = new Creator<PariseNoticeReply>() {
        @Override
        public PariseNoticeReply createFromParcel(Parcel source) {
            return new PariseNoticeReply(source);
        }

        @Override
        public PariseNoticeReply[] newArray(int size) {
            return new PariseNoticeReply[size];
        }
    };
}
