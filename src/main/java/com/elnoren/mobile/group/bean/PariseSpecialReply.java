package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicImage;

import java.util.List;

/**
 * Praised reply in a special as shown in a praise entry.
 */
public class PariseSpecialReply implements Parcelable {
    public long id;
    public long circleId;
    public String title;
    public String content;
    public String creatorName;
    public List<TopicImage> imgData;

    public PariseSpecialReply() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCircleId() {
        return circleId;
    }

    public void setCircleId(long circleId) {
        this.circleId = circleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.circleId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.creatorName);
        dest.writeTypedList(this.imgData);
    }

    protected PariseSpecialReply(Parcel in) {
        this.id = in.readLong();
        this.circleId = in.readLong();
        this.title = in.readString();
        this.content = in.readString();
        this.creatorName = in.readString();
        this.imgData = in.createTypedArrayList(TopicImage.CREATOR);
    }

    public static final Creator<PariseSpecialReply> CREATOR = new Creator<PariseSpecialReply>() {
        @Override
        public PariseSpecialReply createFromParcel(Parcel source) {
            return new PariseSpecialReply(source);
        }

        @Override
        public PariseSpecialReply[] newArray(int size) {
            return new PariseSpecialReply[size];
        }
    };
}
