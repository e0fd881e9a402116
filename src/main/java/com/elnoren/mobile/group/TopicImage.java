package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.dalnetia.bean.PreviewConfig;
import com.gartetor.common.ImageObject;

/**
 * An image of a topic, reply or notice: its server URLs, thumbnail size, local file and viewer settings.
 */
public class TopicImage implements Parcelable {

    private String imgUrl;
    private String litimg;
    private ImageObject imageObject;
    private PreviewConfig config;
    private String localPath;
    private int width;
    private int height;
    private int litWidth;
    private int litHeight;
    public String code;
    private int position;
    private boolean uploadOriginal;

    public TopicImage() {
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLitimg() {
        return litimg;
    }

    public void setLitimg(String litimg) {
        this.litimg = litimg;
    }

    public ImageObject getImageObject() {
        return imageObject;
    }

    public void setImageObject(ImageObject imageObject) {
        this.imageObject = imageObject;
    }

    public PreviewConfig getConfig() {
        return config;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLitWidth() {
        return litWidth;
    }

    public void setLitWidth(int litWidth) {
        this.litWidth = litWidth;
    }

    public int getLitHeight() {
        return litHeight;
    }

    public void setLitHeight(int litHeight) {
        this.litHeight = litHeight;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        this.uploadOriginal = uploadOriginal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
        dest.writeString(this.litimg);
        dest.writeParcelable(this.imageObject, flags);
        dest.writeParcelable(this.config, flags);
        dest.writeString(this.localPath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.litWidth);
        dest.writeInt(this.litHeight);
        dest.writeString(this.code);
        dest.writeInt(this.position);
        dest.writeByte(this.uploadOriginal ? (byte) 1 : (byte) 0);
    }

    protected TopicImage(Parcel in) {
        this.imgUrl = in.readString();
        this.litimg = in.readString();
        this.imageObject = in.readParcelable(ImageObject.class.getClassLoader());
        this.config = in.readParcelable(PreviewConfig.class.getClassLoader());
        this.localPath = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.litWidth = in.readInt();
        this.litHeight = in.readInt();
        this.code = in.readString();
        this.position = in.readInt();
        this.uploadOriginal = in.readByte() != 0;
    }

    public static final Creator<TopicImage> CREATOR = new Creator<TopicImage>() {
        @Override
        public TopicImage createFromParcel(Parcel source) {
            return new TopicImage(source);
        }

        @Override
        public TopicImage[] newArray(int size) {
            return new TopicImage[size];
        }
    };
}
