/*
 * Holds device and app identification values for monitoring data and flattens them to a Parcel.
 * writeToParcel writes six strings and three ints in one fixed order, and both the Parcel
 * constructor and readFromParcel read them back in that same order, so the three sequences must
 * change together.
 */
package com.elnoren.monitor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {

    /**
     * Starts as "android" only for objects built with the no-argument constructor; the Parcel
     * constructor and readFromParcel replace it with whatever string was written, even null.
     */
    public String os = "android"; // 设备操作系统，此处为 android
    public String cpu; // CPU 类型
    /**
     * Stored as an int rather than a boolean, and stays 0 until set.
     */
    public int root; // 是否 root
    public String dm; // 设备型号
    public String m;
    public String fs; // 系统字体大小
    public String did; // 设备ID
    public int aid; // 应用ID
    public int oid; // 用户 ID

    public DeviceInfo() {
    }

    /**
     * Reads in the exact order writeToParcel writes: os, cpu, root, dm, m, fs, did, aid, oid; a
     * Parcel stores no field names, so swapping any two reads puts wrong values into every field
     * after them.
     */
    public DeviceInfo(Parcel in) {
        os = in.readString();
        cpu = in.readString();
        root = in.readInt();
        dm = in.readString();
        m = in.readString();
        fs = in.readString();
        did = in.readString();
        aid = in.readInt();
        oid = in.readInt();
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    public int getAid() {
        return aid;
    }

    public String getCpu() {
        return cpu;
    }

    public String getDid() {
        return did;
    }

    public String getDm() {
        return dm;
    }

    public String getFs() {
        return fs;
    }

    public String getM() {
        return m;
    }

    public int getOid() {
        return oid;
    }

    public String getOs() {
        return os;
    }

    public int getRoot() {
        return root;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    public void setFs(String fs) {
        this.fs = fs;
    }

    public void setM(String m) {
        this.m = m;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setRoot(int root) {
        this.root = root;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(os);
        dest.writeString(cpu);
        dest.writeInt(root);
        dest.writeString(dm);
        dest.writeString(m);
        dest.writeString(fs);
        dest.writeString(did);
        dest.writeInt(aid);
        dest.writeInt(oid);
    }

    /**
     * Overwrites every field of this object in place, using the same read order as the Parcel
     * constructor.
     */
    public void readFromParcel(Parcel in) {
        os = in.readString();
        cpu = in.readString();
        root = in.readInt();
        dm = in.readString();
        m = in.readString();
        fs = in.readString();
        did = in.readString();
        aid = in.readInt();
        oid = in.readInt();
    }
}
