/*
 * Describes a liked web item as seven public strings with getters and setters: type, creator name
 * and puid, logo, title, content and url. It is parceled in one fixed order. Its only constructor
 * takes a Parcel, so instances come from CREATOR or a direct Parcel read.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PariseWeb implements Parcelable {
    public String stype;
    public String creatorName;
    public String logo;
    public String title;
    public String creatorPuid;

    public String getContent() {
        return content;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public String getLogo() {
        return logo;
    }

    public String getStype() {
        return stype;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * content and url are declared after the accessors, but in the parcel they come last, after
     * creatorPuid.
     */
    public String content;
    public String url;

    /**
     * Reads the seven strings in the order writeToParcel writes them. Since all are strings, a
     * mismatched order would not fail but would put text in the wrong fields, for example a title
     * in logo.
     */
    public PariseWeb(Parcel in) {
        this.stype = in.readString();
        this.creatorName = in.readString();
        this.logo = in.readString();
        this.title = in.readString();
        this.creatorPuid = in.readString();
        this.content = in.readString();
        this.url = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Keep this order identical to the Parcel constructor's. Null strings are written and read
     * back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.stype);
        dest.writeString(this.creatorName);
        dest.writeString(this.logo);
        dest.writeString(this.title);
        dest.writeString(this.creatorPuid);
        dest.writeString(this.content);
        dest.writeString(this.url);
    }

    public static final Creator<PariseWeb> CREATOR = new Creator<PariseWeb>() {
        public PariseWeb createFromParcel(Parcel source) {
            return new PariseWeb(source);
        }

        public PariseWeb[] newArray(int size) {
            return new PariseWeb[size];
        }
    };
}
