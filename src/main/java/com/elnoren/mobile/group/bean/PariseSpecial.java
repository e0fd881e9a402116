package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Praised special (web column) as shown in a praise entry.
 */
public class PariseSpecial implements Parcelable {
    public String name;
    public String cover;
    public String creatorName;
    public String openUrl;

    public PariseSpecial() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.cover);
        dest.writeString(this.creatorName);
        dest.writeString(this.openUrl);
    }

    protected PariseSpecial(Parcel in) {
        this.name = in.readString();
        this.cover = in.readString();
        this.creatorName = in.readString();
        this.openUrl = in.readString();
    }

    public static final Creator<PariseSpecial> CREATOR = new Creator<PariseSpecial>() {
        @Override
        public PariseSpecial createFromParcel(Parcel source) {
            return new PariseSpecial(source);
        }

        @Override
        public PariseSpecial[] newArray(int size) {
            return new PariseSpecial[size];
        }
    };
}
