package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

/**
 * What a forward page works on: the source type and data, the attachments and the forward mode
 * (AttachmentConverter.FORWARD_MODE_*).
 */
public class ForwardParams implements Parcelable {

    private int sourceType;
    private SourceData sourceData;
    private ArrayList<Attachment> attachmentList = new ArrayList<>();
    private int forwardMode;

    public ForwardParams() {
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public SourceData getSourceData() {
        return sourceData;
    }

    public void setSourceData(SourceData sourceData) {
        this.sourceData = sourceData;
    }

    public ArrayList<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(ArrayList<Attachment> attachmentList) {
        this.attachmentList = attachmentList == null ? new ArrayList<Attachment>() : attachmentList;
    }

    public int getForwardMode() {
        return forwardMode;
    }

    public void setForwardMode(int forwardMode) {
        this.forwardMode = forwardMode;
    }

    protected ForwardParams(Parcel in) {
        sourceType = in.readInt();
        sourceData = in.readParcelable(SourceData.class.getClassLoader());
        attachmentList = in.createTypedArrayList(Attachment.CREATOR);
        forwardMode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceType);
        dest.writeParcelable(sourceData, flags);
        dest.writeTypedList(attachmentList);
        dest.writeInt(forwardMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForwardParams> CREATOR = new Creator<ForwardParams>() {
        @Override
        public ForwardParams createFromParcel(Parcel in) {
            return new ForwardParams(in);
        }

        @Override
        public ForwardParams[] newArray(int size) {
            return new ForwardParams[size];
        }
    };
}
