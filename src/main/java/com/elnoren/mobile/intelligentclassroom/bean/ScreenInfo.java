/*
 * Describes a device on the local network by name and IP, with a screen-cast status, a role and a
 * selection flag. Equality and hashing use only the name and IP, so entries for one device compare
 * equal whatever their status, role or checked state. The Parcel form carries all five fields.
 */
package com.elnoren.mobile.intelligentclassroom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 *  局域网内的设备信息
 */
public class ScreenInfo implements Parcelable {

    public static final int ALLOW_SCREEN = 0;
    public static final int NOT_ALLOWED_SCREEN = 1;

    /**
     * 设备名称
     */
    public String pcname = "";
    /**
     * 设备IP地址
     */
    public String ip = "";
    /**
     * 当前状态 0 - 允许投屏 1 - 不允许投屏
     */
    public int status;
    /**用户权限 */
    public int role;

    public boolean isChecked;

    public String getPcname() {
        return pcname;
    }

    public String getIp() {
        return ip;
    }

    public int getStatus() {
        return status;
    }

    public int getRole() {
        return role;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setPcname(String pcname) {
        this.pcname = pcname;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        // Requires the exact same class, so a subclass instance never equals a ScreenInfo.
        if (obj == null || ScreenInfo.class != obj.getClass()) {
            return false;
        }

        ScreenInfo info = (ScreenInfo) obj;
        // Calls pcname.equals and ip.equals directly, so both fields of this object must be
        // non-null; they start as empty strings.
        return pcname.equals(info.pcname) && ip.equals(info.ip);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects always produce equal
        // hash codes.
        return Objects.hash(pcname, ip);
    }

    public ScreenInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pcname);
        dest.writeString(ip);
        dest.writeInt(status);
        dest.writeInt(role);
        // The boolean goes out as one byte, 1 for true and 0 for false; the Parcel constructor
        // treats any non-zero byte as true.
        dest.writeByte(isChecked ? (byte) 1 : 0);
    }


    public static final Creator<ScreenInfo> CREATOR = new Creator<ScreenInfo>() {
        @Override
        public ScreenInfo createFromParcel(Parcel source) {
            return new ScreenInfo(source);
        }

        @Override
        public ScreenInfo[] newArray(int size) {
            return new ScreenInfo[size];
        }
    };

    public ScreenInfo(Parcel parcel) {
        pcname = parcel.readString();
        ip = parcel.readString();
        status = parcel.readInt();
        role = parcel.readInt();
        isChecked = parcel.readByte() != 0;
    }
}
