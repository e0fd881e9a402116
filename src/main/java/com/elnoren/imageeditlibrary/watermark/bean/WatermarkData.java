/*
 * Describes one watermark for a resource. It holds the target resource ids and file type, and the
 * placement values: opacity, rotation, scale, tiling and position. For text marks it also holds
 * the text and its font size, family and color. isImageMark separates image marks, identified by
 * markObjectId, from text marks. The object is moved as a Parcelable, and the constructor and
 * writeToParcel share one field order.
 */
package com.elnoren.imageeditlibrary.watermark.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class WatermarkData implements Parcelable {
    public String resId;//标注资源id
    public String objectId;//标注资源文档id
    public int fileType;//标注的文件类型
    public String markObjectId;//添加文字或图片的资源id
    public float opacity;//透明度
    public int rotation;//旋转角度
    public int tiled;//平铺
    public boolean isImageMark;//是否是图片水印标注
    public float scale;
    public String pos;
    //文字水印特有
    public String content;//水印文字内容
    public int fontsize;//字号
    public String fontfamily;//字体
    public String fontColor;//字体颜色



    /**
     * The read order differs from the declaration order: isImageMark comes right after
     * markObjectId, and scale, rotation and pos come last. A new field must be added at the same
     * position here and in writeToParcel.
     */
    public WatermarkData(Parcel in) {
        resId = in.readString();
        objectId = in.readString();
        fileType = in.readInt();
        markObjectId = in.readString();
        // The boolean is stored as a single byte. Any nonzero value becomes true.
        isImageMark = in.readByte() != 0;
        opacity = in.readFloat();
        tiled = in.readInt();
        content = in.readString();
        fontsize = in.readInt();
        fontfamily = in.readString();
        fontColor = in.readString();
        scale = in.readFloat();
        rotation = in.readInt();
        pos = in.readString();
    }

    public static final Creator<WatermarkData> CREATOR = new Creator<WatermarkData>() {
        @Override
        public WatermarkData createFromParcel(Parcel in) {
            return new WatermarkData(in);
        }

        @Override
        public WatermarkData[] newArray(int size) {
            return new WatermarkData[size];
        }
    };

    /**
     * Leaves the numbers at 0, isImageMark false and the strings null. The fields are set through
     * the setters before parceling.
     */
    public WatermarkData() {
    }

    public String getContent() {
        return content;
    }

    public int getFileType() {
        return fileType;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getFontfamily() {
        return fontfamily;
    }

    public int getFontsize() {
        return fontsize;
    }

    public String getMarkObjectId() {
        return markObjectId;
    }

    public String getObjectId() {
        return objectId;
    }

    public float getOpacity() {
        return opacity;
    }

    public String getPos() {
        return pos;
    }

    public String getResId() {
        return resId;
    }

    public int getRotation() {
        return rotation;
    }

    public float getScale() {
        return scale;
    }

    public int getTiled() {
        return tiled;
    }

    public boolean isImageMark() {
        return isImageMark;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontfamily(String fontfamily) {
        this.fontfamily = fontfamily;
    }

    public void setFontsize(int fontsize) {
        this.fontsize = fontsize;
    }

    public void setImageMark(boolean imageMark) {
        isImageMark = imageMark;
    }

    public void setMarkObjectId(String markObjectId) {
        this.markObjectId = markObjectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTiled(int tiled) {
        this.tiled = tiled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This sequence is the contract with the Parcel constructor: string, string, int, string,
     * byte, float, int, string, int, string, string, float, int, string. Both sides must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resId);
        dest.writeString(objectId);
        dest.writeInt(fileType);
        dest.writeString(markObjectId);
        dest.writeByte((byte) (isImageMark ? 1 : 0));
        dest.writeFloat(opacity);
        dest.writeInt(tiled);
        dest.writeString(content);
        dest.writeInt(fontsize);
        dest.writeString(fontfamily);
        dest.writeString(fontColor);
        dest.writeFloat(scale);
        dest.writeInt(rotation);
        dest.writeString(pos);
    }

}
