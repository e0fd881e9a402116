package com.elnoren.mobile.mirror.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cloud-disk mirror settings of a file or folder: the fid, whether it is a mirror, and the mirror config text.
 */
public class MirrorConfig implements Parcelable {

    private String fid;
    private int isMirror;
    private String mirrorConfig;

    public MirrorConfig() {
    }

    public MirrorConfig(String fid, int isMirror, String mirrorConfig) {
        this.fid = fid;
        this.isMirror = isMirror;
        this.mirrorConfig = mirrorConfig;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public String getMirrorConfig() {
        return mirrorConfig;
    }

    public void setMirrorConfig(String mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fid);
        dest.writeInt(this.isMirror);
        dest.writeString(this.mirrorConfig);
    }

    protected MirrorConfig(Parcel in) {
        this.fid = in.readString();
        this.isMirror = in.readInt();
        this.mirrorConfig = in.readString();
    }

    public static final Creator<MirrorConfig> CREATOR = new Creator<MirrorConfig>() {
        @Override
        public MirrorConfig createFromParcel(Parcel source) {
            return new MirrorConfig(source);
        }

        @Override
        public MirrorConfig[] newArray(int size) {
            return new MirrorConfig[size];
        }
    };
}
