/*
 * Plain data object for one invite-code entry: a display name, web URL, code string, and a set of
 * integer fields, parceled with a fixed read and write order. fid starts at -1 and isExistCode at
 * true unless set otherwise. Neither the meaning of the numeric fields nor any validation is
 * expressed here; they are stored and copied as given.
 */
package com.elnoren.mobile.study.home.invitecode;

import android.os.Parcel;
import android.os.Parcelable;

public class InviteCode implements Parcelable
{
    public int id;
    public String weburl;
    public String displayname;
    public String dwcode;
    public int dwtype;
    public int hometype;
    public int isActive;
    public int isshowcode;
    public int sort;
    public int source;
    public int canDel;
    public int toolbarMode;
    /**
     * Defaults to -1 for objects built with the no-arg constructor; the parcel constructor
     * overwrites it with the parceled value.
     */
    public long fid = -1;
    /**
     * Because the field is transient, Gson skips it, and writeToParcel leaves it out. The
     * initializer runs in both constructors, so every new or unparceled instance starts true.
     */
    public transient boolean isExistCode = true;

    public int getCanDel() {
        return canDel;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getDwcode() {
        return dwcode;
    }

    public int getDwtype() {
        return dwtype;
    }

    public long getFid() {
        return fid;
    }

    public int getHometype() {
        return hometype;
    }

    public int getId() {
        return id;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getIsshowcode() {
        return isshowcode;
    }

    public int getSort() {
        return sort;
    }

    public int getSource() {
        return source;
    }

    public int getToolbarMode() {
        return toolbarMode;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setCanDel(int canDel) {
        this.canDel = canDel;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setDwcode(String dwcode) {
        this.dwcode = dwcode;
    }

    public void setDwtype(int dwtype) {
        this.dwtype = dwtype;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setHometype(int hometype) {
        this.hometype = hometype;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public void setIsshowcode(int isshowcode) {
        this.isshowcode = isshowcode;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setToolbarMode(int toolbarMode) {
        this.toolbarMode = toolbarMode;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the field declaration order, with canDel first and source
        // last. The parcel constructor mirrors this exact sequence, so any change must be made in
        // both places.
        dest.writeInt(this.canDel);
        dest.writeString(this.displayname);
        dest.writeString(this.dwcode);
        dest.writeInt(this.dwtype);
        dest.writeInt(this.hometype);
        dest.writeInt(this.id);
        dest.writeInt(this.isActive);
        dest.writeInt(this.isshowcode);
        dest.writeInt(this.sort);
        dest.writeString(this.weburl);
        dest.writeInt(this.toolbarMode);
        dest.writeLong(this.fid);
        dest.writeInt(this.source);
    }

    public InviteCode() {
    }

    /**
     * Reads in the same order writeToParcel wrote. fid is read with readLong to match writeLong,
     * and a size mismatch here would shift every later field.
     */
    public InviteCode(Parcel in) {
        this.canDel = in.readInt();
        this.displayname = in.readString();
        this.dwcode = in.readString();
        this.dwtype = in.readInt();
        this.hometype = in.readInt();
        this.id = in.readInt();
        this.isActive = in.readInt();
        this.isshowcode = in.readInt();
        this.sort = in.readInt();
        this.weburl = in.readString();
        this.toolbarMode = in.readInt();
        this.fid = in.readLong();
        this.source = in.readInt();
    }

    public static final Parcelable.Creator<InviteCode> CREATOR = new Parcelable.Creator<InviteCode>() {
        @Override
        public InviteCode createFromParcel(Parcel source) {
            return new InviteCode(source);
        }

        @Override
        public InviteCode[] newArray(int size) {
            return new InviteCode[size];
        }
    };
}
