/*
 * Holds the metadata of one media item: its URI, media type, pixel size, file size, capture time,
 * duration, estimated compressed size and parent folder. It also carries a selection flag and
 * order number that view models update. Setters and getters expose every field, and the Parcelable
 * methods copy all fields except the two selection fields.
 */
package com.elnoren.gallery.album.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.gallery.data.MediaMineType;

/**
 * 展示媒体画廊数据信息
 */
public class Album implements Parcelable {

    public String id; //媒体ID
    public MediaMineType mediaMineType;
    public Uri uri; //媒体资源Uri
    public int width;
    public int height;
    public long size; //源文件大小
    public long dateTaken; //拍摄日期
    public long duration; //时长
    public long compressSize; //压缩后大小
    /**
     * The transient keyword only affects Java serialization. These two fields are left out of
     * writeToParcel by hand, so an Album rebuilt from a Parcel always starts unselected with
     * selectedNum 0.
     */
    public transient boolean isSelected; //是否选中
    /**
     * Selection order number that the view models assign: 1 for the first selected item, 2 for the
     * next, and 0 once cleared.
     */
    public transient int selectedNum;
    public String parentId;
    public String parentName;

    /**
     * Only the id is set here; every other field keeps its default (null or 0) until a setter
     * runs, and a compressSize of 0 is what makes checkSizeLimit start an estimate.
     */
    public Album(String id) {
        this.id = id;
    }


    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCompressSize(long compressSize) {
        this.compressSize = compressSize;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSelectedNum(int selectedNum) {
        this.selectedNum = selectedNum;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getSize() {
        return size;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public long getDuration() {
        return duration;
    }

    public long getCompressSize() {
        return compressSize;
    }

    public int getSelectedNum() {
        return selectedNum;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentName() {
        return parentName;
    }

    public boolean isSelected() {
        return isSelected;
    }


    public void setMediaMineType(MediaMineType mediaMineType) {
        this.mediaMineType = mediaMineType;
    }

    public MediaMineType getMediaMineType() {
        return mediaMineType;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Album(Parcel) exactly; a new field has to
        // go into both methods at the same position, or every later field is read back wrong.
        dest.writeString(id);
        dest.writeParcelable(mediaMineType, flags);
        dest.writeParcelable(uri, flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeLong(dateTaken);
        dest.writeLong(duration);
        dest.writeLong(compressSize);
        dest.writeString(parentId);
        dest.writeString(parentName);
    }

    public Album(Parcel in) {
        id = in.readString();
        // A class loader is passed so the Parcel can build the Parcelable type it finds in the
        // stream.
        mediaMineType = in.readParcelable(MediaMineType.class.getClassLoader());
        uri = in.readParcelable(Uri.class.getClassLoader());
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
        dateTaken = in.readLong();
        duration = in.readLong();
        compressSize = in.readLong();
        parentId = in.readString();
        parentName = in.readString();
    }

    /**
     * Parcel uses this factory to rebuild Albums, and AlbumFolder uses it through
     * createTypedArrayList to rebuild its album list.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
