/*
 * Parameters for a quick punch: the address and latLng strings, seq and duty, WiFi details, and
 * flags for punching and for attendance rules. setHasAttendanceRules keeps automic in step with
 * the rules flag, but setAutomic can change automic afterwards, so the two can disagree. Parceling
 * moves all ten fields in a fixed order that does not follow the declarations.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QuickPunchParams implements Parcelable {

    public String address;
    public String latLng;
    public int seq;
    public int duty;
    public boolean punchCard;
    public boolean wifiPunch;
    public String wifiMac;
    public String wifiName;
    /**
     * Holds 0 or 1 when set through setHasAttendanceRules, but setAutomic accepts any int.
     */
    public int automic;
    /**
     * Has no getter; it is reachable through the public field and is the first value parceled.
     */
    public boolean hasAttendanceRules;

    /**
     * A new instance has every field at its Java default, so automic is 0 while hasAttendanceRules
     * is false until setHasAttendanceRules runs.
     */
    public QuickPunchParams() {
    }

    public boolean isPunchCard() {
        return punchCard;
    }

    public void setPunchCard(boolean punchCard) {
        this.punchCard = punchCard;
    }

    public String getLatLng() {
        return latLng;
    }

    public void setLatLng(String latLng) {
        this.latLng = latLng;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getDuty() {
        return duty;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public boolean isWifiPunch() {
        return wifiPunch;
    }

    public void setWifiPunch(boolean wifiPunch) {
        this.wifiPunch = wifiPunch;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public int getAutomic() {
        return automic;
    }

    public void setAutomic(int automic) {
        this.automic = automic;
    }

    /**
     * Updates the flag and automic together: true stores automic 0 and false stores 1. For
     * example, setHasAttendanceRules(false) leaves hasAttendanceRules false and automic 1.
     */
    public void setHasAttendanceRules(boolean hasAttendanceRules) {
        this.hasAttendanceRules = hasAttendanceRules;
        setAutomic(hasAttendanceRules ? 0 : 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // automic is written last and read back as is by the Parcel constructor, rather than
        // derived from hasAttendanceRules.
        dest.writeByte(this.hasAttendanceRules ? (byte) 1 : (byte) 0);
        dest.writeByte(this.punchCard ? (byte) 1 : (byte) 0);
        dest.writeInt(this.seq);
        dest.writeString(this.latLng);
        dest.writeString(this.wifiMac);
        // In the stream wifiPunch sits between wifiMac and address, not next to the other
        // booleans.
        dest.writeByte(this.wifiPunch ? (byte) 1 : (byte) 0);
        dest.writeString(this.address);
        dest.writeString(this.wifiName);
        dest.writeInt(this.duty);
        dest.writeInt(this.automic);
    }

    /**
     * Reads in the write order (hasAttendanceRules, punchCard, seq, latLng, wifiMac, wifiPunch,
     * address, wifiName, duty, automic); changing either side alone corrupts the fields after the
     * change.
     */
    public QuickPunchParams(Parcel in) {
        // Booleans are single bytes, and any non-zero byte reads as true.
        this.hasAttendanceRules = in.readByte() != 0;
        this.punchCard = in.readByte() != 0;
        this.seq = in.readInt();
        this.latLng = in.readString();
        this.wifiMac = in.readString();
        this.wifiPunch = in.readByte() != 0;
        this.address = in.readString();
        this.wifiName = in.readString();
        this.duty = in.readInt();
        this.automic = in.readInt();
    }

    /**
     * Android's Parcelable machinery uses this CREATOR to rebuild instances through the Parcel
     * constructor.
     */
    public static final Creator<QuickPunchParams> CREATOR = new Creator<QuickPunchParams>() {
        @Override
        public QuickPunchParams createFromParcel(Parcel source) {
            return new QuickPunchParams(source);
        }

        @Override
        public QuickPunchParams[] newArray(int size) {
            return new QuickPunchParams[size];
        }
    };
}
