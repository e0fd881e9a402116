/*
 * Parcelable record for one entry in a media picker or upload list. It holds the entry's paths,
 * URL, size, dimensions, duration, suffix and title. It also carries selection, original-upload
 * and upload-progress state, plus optional preview config and result. The Parcel constructor and
 * writeToParcel move the same twenty-two values in the same order, the in-memory bitmap included.
 * The two enums name int codes by ordinal, which the mediaType default uses.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class AlbumItem implements Parcelable {

    public enum SELECT_TYPE {
        SELECT_TYPE_IMAGE,  //图片
        SELECT_TYPE_ADD,    //添加图片
        SELECT_TYPE_GALLERY, //相册
        SELECT_TYPE_TAKE_PHOTO,  //拍照
        SELECT_TYPE_VOICE_INPUT,   //语音输入
        SELECT_TYPE_VOICE   //语音
    }

    /**
     * mediaType stores ordinal() of these constants: camera 0, picture 1, video 2. Reordering the
     * constants shifts those codes.
     */
    public enum MEDIATYPE {
        TYPE_CAMERA,  //相机
        TYPE_PICTURE,    //图片
        TYPE_VIDEO    //视频
    }


    /**
     * 图片过滤类型
     */
    public int selectType;

    /**
     * 媒体类型   0:相机  1:手机图库图片  2:手机图库视频
     */
    public int mediaType = MEDIATYPE.TYPE_PICTURE.ordinal();

    /**
     * 图片 id
     */
    public String id;

    /**
     * 缩略图路径
     */
    public String thumbPath;

    /**
     * 图片路径
     */
    public String mediaPath;

    /**
     * 图片url
     */
    public String mediaUrl;

    /**
     * 文件token时间
     */
    public long tokenTime;

    /**
     * 图片Bitmap对象
     */
    public Bitmap bitmap;

    /**
     * 是否被勾选
     */
    public boolean isSelected = false;

    /**
     * 是否来自服务器
     */
    public boolean isFromServer = false;

    /**
     * 是否选择原图上传
     */
    public boolean isUploadOriginal;

    /**
     * Optional preview settings, parceled as a nested Parcelable. It is null unless set.
     */
    public PreviewConfig config;

    /**
     * Optional preview outcome, parceled the same way as config.
     */
    public PreviewResult result;

    /**
     * 文件大小
     */
    public long size;

    /**
     * 视频分辨率--width
     */
    public int width;

    /**
     * 视频分辨率--height
     */
    public int height;

    /**
     * Free-form tag that this class only carries through the Parcel and toString.
     */
    public String otherTag;

    /**
     * 时长
     */
    public long duration;


    /**
     * 后缀
     */
    public String suffix;


    /**
     * 文件标题
     */
    public String fileTitle;

    /*
    *上传状态
    * */

    public int uploadStatus;

    /*
     * 文件进度
     * */
    public int progress;


    /**
     * Empty item with defaults: selectType 0, mediaType 1 (picture), not selected, not from the
     * server.
     */
    public AlbumItem() {
    }

    /**
     * Sets only the select type; every other field keeps its default, including mediaType 1.
     */
    public AlbumItem(int selectType) {
        this.selectType = selectType;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Each boolean comes back from one byte,
     * where any non-zero value means true.
     */
    public AlbumItem(Parcel in) {
        selectType = in.readInt();
        mediaType = in.readInt();
        id = in.readString();
        thumbPath = in.readString();
        mediaPath = in.readString();
        mediaUrl = in.readString();
        tokenTime = in.readLong();
        // A bitmap set on the item crosses the Parcel with its pixel data, which adds to the
        // Parcel's size; a null bitmap reads back as null.
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        isSelected = in.readByte() != 0;
        isFromServer = in.readByte() != 0;
        isUploadOriginal = in.readByte() != 0;
        config = in.readParcelable(PreviewConfig.class.getClassLoader());
        result = in.readParcelable(PreviewResult.class.getClassLoader());
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
        otherTag = in.readString();
        duration = in.readLong();
        suffix = in.readString();
        fileTitle = in.readString();
        uploadStatus = in.readInt();
        progress = in.readInt();
    }


    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }


    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String url) {
        mediaUrl = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public boolean isFromServer() {
        return isFromServer;
    }

    public void setFromServer(boolean fromServer) {
        isFromServer = fromServer;
    }

    public PreviewConfig getConfig() {
        return config;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }

    public PreviewResult getResult() {
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor. For example, a write inserted before size
        // without a matching read would land in size, and width, height and every later field
        // would shift by one.
        dest.writeInt(selectType);
        dest.writeInt(mediaType);
        dest.writeString(id);
        dest.writeString(thumbPath);
        dest.writeString(mediaPath);
        dest.writeString(mediaUrl);
        dest.writeLong(tokenTime);
        dest.writeParcelable(bitmap, flags);
        // Booleans are written as bytes because they are read back with readByte.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isFromServer ? 1 : 0));
        dest.writeByte((byte) (isUploadOriginal ? 1 : 0));
        dest.writeParcelable(config, flags);
        dest.writeParcelable(result, flags);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(otherTag);
        dest.writeLong(duration);
        dest.writeString(suffix);
        dest.writeString(fileTitle);
        dest.writeInt(uploadStatus);
        dest.writeInt(progress);
    }

    /**
     * The platform uses this to rebuild items and item arrays from a Parcel.
     */
    public static final Creator<AlbumItem> CREATOR = new Creator<AlbumItem>() {
        @Override
        public AlbumItem createFromParcel(Parcel in) {
            return new AlbumItem(in);
        }

        @Override
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };

    public void setResult(PreviewResult result) {
        this.result = result;
    }

    public long getTokenTime() {
        return tokenTime;
    }

    public void setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
    }

    public boolean isUploadOriginal() {
        return isUploadOriginal;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        isUploadOriginal = uploadOriginal;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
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

    public String getOtherTag() {
        return otherTag;
    }

    public void setOtherTag(String otherTag) {
        this.otherTag = otherTag;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Labels some fields with names that differ from the field names, such as imageId and imgUrl.
     * The text stops at otherTag, so duration, suffix, fileTitle, uploadStatus and progress never
     * appear in it.
     */
    @Override
    public String toString() {
        return "AlbumItem{" +
                "selectType=" + selectType +
                ", imageId='" + id + '\'' +
                ", thumbnailPath='" + thumbPath + '\'' +
                ", imagePath='" + mediaPath + '\'' +
                ", imgUrl='" + mediaUrl + '\'' +
                ", tokenTime=" + tokenTime +
                ", bitmap=" + bitmap +
                ", isSelected=" + isSelected +
                ", isFromServer=" + isFromServer +
                ", isUploadOriginal=" + isUploadOriginal +
                ", config=" + config +
                ", result=" + result +
                ", size=" + size +
                ", width=" + width +
                ", height=" + height +
                ", otherTag='" + otherTag + '\'' +
                '}';
    }
}
