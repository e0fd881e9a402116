/*
 * Parcelable value for one media tile of a post: a URL plus, for videos, an attachment and a video
 * flag. newImage and newVideo are the factories. The Parcel constructor reads the fields back in
 * the exact order that writeToParcel writes them.
 */
package com.elnoren.mobile.study.home.mainpage2.recommend.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

public class ImageItem implements Parcelable {
    public boolean isVideo; // 标记为 true 代表，目前是视频类型
    public String url; // 图片url
    public Attachment attachment; // 如果是视频类型,则 attachment 不为空



    public Attachment getAttachment() {
        return attachment;
    }

    public String getUrl() {
        return url;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    /**
     * Leaves isVideo false and attachment null.
     */
    public static ImageItem newImage(String url){
        ImageItem imageItem = new ImageItem();
        imageItem.url = url;
        return imageItem;
    }

    /**
     * videoCoverUrl becomes url, which the image layout loads as the cover thumbnail of the video
     * tile.
     */
    public static ImageItem newVideo(String videoCoverUrl, Attachment attachment){
        ImageItem imageItem = new ImageItem();
        imageItem.url = videoCoverUrl;
        imageItem.attachment = attachment;
        imageItem.isVideo = true;
        return imageItem;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order url, attachment, isVideo must match the Parcel constructor; reordering either
        // side corrupts every field read after the change.
        dest.writeString(this.url);
        dest.writeParcelable(this.attachment, flags);
        // The boolean is stored as one byte, 1 or 0, and any non-zero byte is read back as true.
        dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
    }

    public ImageItem() {
    }

    public ImageItem(Parcel in) {
        this.url = in.readString();
        this.attachment = in.readParcelable(Attachment.class.getClassLoader());
        this.isVideo = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel source) {
            return new ImageItem(source);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
