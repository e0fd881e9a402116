/*
 * Serializable holder for one file being uploaded: the source UriFile plus duration, type codes,
 * progress, a speed string and an upload value. Each field is exposed through a plain getter and
 * setter. Nothing here computes or checks values; code that drives the upload writes them and
 * reads them back.
 */
package com.elnoren.mobile.dalnetia;

import com.elnoren.android.file.UriFile;

import java.io.Serializable;

public class UploadFile implements Serializable{
    /**
     * Serializing this object also serializes this field, so UriFile must itself be Serializable
     * or writing the object fails.
     */
    public UriFile file;
    public long duration;
    public String uploadString;
    public int mediaType;
    public int type;
    /**
     * Stored exactly as set; no range is enforced here.
     */
    public int progress;
    public String speed;
    public int upload;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public UriFile getFile() {
        return file;
    }

    public void setFile(UriFile file) {
        this.file = file;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUploadString() {
        return uploadString;
    }

    public void setUploadString(String uploadString) {
        this.uploadString = uploadString;
    }

    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }
}
