package com.elnoren.mobile.dalnetia;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Download and play URLs the cloud server gives for a stored object.
 */
public class CloudObject implements Parcelable {

    private String http;
    private String httphd;
    private String download;
    private String filename;
    private String httpmd;
    private String screenshot;
    private String objectid;
    private String length;
    private String preview;
    private String crc;
    private String thumbnails;

    public CloudObject() {
    }

    public String getHttp() {
        return http;
    }

    public void setHttp(String http) {
        this.http = http;
    }

    public String getHttphd() {
        return httphd;
    }

    public void setHttphd(String httphd) {
        this.httphd = httphd;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getHttpmd() {
        return httpmd;
    }

    public void setHttpmd(String httpmd) {
        this.httpmd = httpmd;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.http);
        dest.writeString(this.httphd);
        dest.writeString(this.download);
        dest.writeString(this.filename);
        dest.writeString(this.httpmd);
        dest.writeString(this.screenshot);
        dest.writeString(this.objectid);
        dest.writeString(this.length);
        dest.writeString(this.preview);
        dest.writeString(this.crc);
        dest.writeString(this.thumbnails);
    }

    protected CloudObject(Parcel in) {
        this.http = in.readString();
        this.httphd = in.readString();
        this.download = in.readString();
        this.filename = in.readString();
        this.httpmd = in.readString();
        this.screenshot = in.readString();
        this.objectid = in.readString();
        this.length = in.readString();
        this.preview = in.readString();
        this.crc = in.readString();
        this.thumbnails = in.readString();
    }

    public static final Creator<CloudObject> CREATOR = new Creator<CloudObject>() {
        @Override
        public CloudObject createFromParcel(Parcel source) {
            return new CloudObject(source);
        }

        @Override
        public CloudObject[] newArray(int size) {
            return new CloudObject[size];
        }
    };
}
