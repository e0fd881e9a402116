package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

/**
 * An attachment waiting for upload, with where it came from and whether it is uploaded.
 */
public class UploadAttachment implements Parcelable {

    private Attachment attachment;
    private String id;
    private int from;
    private int isUploaded;
    private int attachmentType;

    public UploadAttachment() {
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.attachment, flags);
        dest.writeString(this.id);
        dest.writeInt(this.from);
        dest.writeInt(this.isUploaded);
        dest.writeInt(this.attachmentType);
    }

    protected UploadAttachment(Parcel in) {
        this.attachment = in.readParcelable(Attachment.class.getClassLoader());
        this.id = in.readString();
        this.from = in.readInt();
        this.isUploaded = in.readInt();
        this.attachmentType = in.readInt();
    }

    public static final Creator<UploadAttachment> CREATOR = new Creator<UploadAttachment>() {
        @Override
        public UploadAttachment createFromParcel(Parcel source) {
            return new UploadAttachment(source);
        }

        @Override
        public UploadAttachment[] newArray(int size) {
            return new UploadAttachment[size];
        }
    };
}
