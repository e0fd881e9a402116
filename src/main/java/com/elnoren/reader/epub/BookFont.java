package com.elnoren.reader.epub;

/**
 * 字体: one downloadable font of the epub reader. size is the size shown to the user, fileSize the
 * byte length of the finished file; downLoadState holds the ordinal of {@link DownLoadState}.
 */
public class BookFont {

    public enum DownLoadState {
        Normal, DownLoading, Complete
    }

    private String objectId;
    private String name;
    private String suffix;
    private String url;
    private String image_2x;
    private String image_3x;
    private long size;
    private long fileSize;
    private String fontPath;
    private int downLoadState;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage_2x() {
        return image_2x;
    }

    public void setImage_2x(String image_2x) {
        this.image_2x = image_2x;
    }

    public String getImage_3x() {
        return image_3x;
    }

    public void setImage_3x(String image_3x) {
        this.image_3x = image_3x;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public int getDownLoadState() {
        return downLoadState;
    }

    public void setDownLoadState(int downLoadState) {
        this.downLoadState = downLoadState;
    }
}
