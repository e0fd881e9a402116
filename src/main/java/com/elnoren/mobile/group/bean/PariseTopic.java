package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Circle4ReplyMe;

import java.util.List;

/**
 * Praised topic as shown in a praise entry.
 */
public class PariseTopic implements Parcelable {
    public long id;
    public String title;
    public String content;
    public String creatorName;
    public List<TopicImage> content_imgs;
    public List<Attachment> attachment;
    public Circle4ReplyMe circle;

    public PariseTopic() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public List<TopicImage> getContent_imgs() {
        return content_imgs;
    }

    public void setContent_imgs(List<TopicImage> content_imgs) {
        this.content_imgs = content_imgs;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public Circle4ReplyMe getCircle() {
        return circle;
    }

    public void setCircle(Circle4ReplyMe circle) {
        this.circle = circle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.creatorName);
        dest.writeTypedList(this.content_imgs);
        dest.writeTypedList(this.attachment);
        dest.writeParcelable(this.circle, flags);
    }

    protected PariseTopic(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.content = in.readString();
        this.creatorName = in.readString();
        this.content_imgs = in.createTypedArrayList(TopicImage.CREATOR);
        this.attachment = in.createTypedArrayList(Attachment.CREATOR);
        this.circle = in.readParcelable(Circle4ReplyMe.class.getClassLoader());
    }

    public static final Creator<PariseTopic> CREATOR = new Creator<PariseTopic>() {
        @Override
        public PariseTopic createFromParcel(Parcel source) {
            return new PariseTopic(source);
        }

        @Override
        public PariseTopic[] newArray(int size) {
            return new PariseTopic[size];
        }
    };
}
