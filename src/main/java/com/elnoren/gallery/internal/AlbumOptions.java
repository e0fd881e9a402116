/*
 * Carries the album picker's settings as one Parcelable so they can go into an Intent or Bundle.
 * writeToParcel and the Parcel constructor write and read the fields in the same order and with
 * the same types. Any field added must go at the same position in both, or every later field is
 * read from the wrong bytes.
 */
package com.elnoren.gallery.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.gallery.CropConfig;
import com.elnoren.gallery.VideoConfig;

import java.util.List;

/**
 * 相册配置
 */
public class AlbumOptions implements Parcelable {
    public int selectMode; // 媒体选择模式
    public boolean useCamera; // 是否使用相机
    public int selectedMaxCount; // 最大选择数目
    /**
     * Written as a plain int, so the -1 default survives the parcel round trip unchanged.
     */
    public int selectedImageMaxCount = -1; // 图片最大选择数目，默认为 -1
    public boolean supportChooseOriginal; // 是否在显示相册时显示'原图'按钮
    public List<String> imageTypes; // 可选图片类型
    public CropConfig cropConfig;
    public VideoConfig videoConfig;
    public int uriMode;

    public AlbumOptions() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.selectMode);
        // Booleans travel as one byte, 1 or 0, and are read back as "non-zero means true".
        dest.writeByte(this.useCamera ? (byte) 1 : (byte) 0);
        dest.writeInt(this.selectedMaxCount);
        dest.writeInt(this.selectedImageMaxCount);
        dest.writeByte(this.supportChooseOriginal ? (byte) 1 : (byte) 0);
        // A null list is written as a null marker, and createStringArrayList then returns null
        // rather than an empty list.
        dest.writeStringList(this.imageTypes);
        // Either config may be null; readParcelable then returns null. Each read passes that
        // class's own class loader so its CREATOR can be found.
        dest.writeParcelable(this.cropConfig, flags);
        dest.writeParcelable(this.videoConfig, flags);
        dest.writeInt(this.uriMode);
    }

    public AlbumOptions(Parcel in) {
        this.selectMode = in.readInt();
        this.useCamera = in.readByte() != 0;
        this.selectedMaxCount = in.readInt();
        this.selectedImageMaxCount = in.readInt();
        this.supportChooseOriginal = in.readByte() != 0;
        this.imageTypes = in.createStringArrayList();
        this.cropConfig = in.readParcelable(CropConfig.class.getClassLoader());
        this.videoConfig = in.readParcelable(VideoConfig.class.getClassLoader());
        this.uriMode = in.readInt();
    }

    public static final Creator<AlbumOptions> CREATOR = new Creator<AlbumOptions>() {
        @Override
        public AlbumOptions createFromParcel(Parcel source) {
            return new AlbumOptions(source);
        }

        @Override
        public AlbumOptions[] newArray(int size) {
            return new AlbumOptions[size];
        }
    };
}
