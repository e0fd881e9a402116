/*
 * Parcelable pair of a code and a url string. Its only constructor reads both from a Parcel in the
 * same order writeToParcel writes them, so a new field has to be added to both at the same
 * position.
 */
package com.elnoren.mobile.study.home.invitecode;

import android.os.Parcel;
import android.os.Parcelable;

public class ToolbarBackground implements Parcelable {
    public String code;
    public String url;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * code is written first and url second, matching the read order of the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.url);
    }

    /**
     * With no no-argument constructor, instances can only be created from a Parcel in this class.
     */
    public ToolbarBackground(Parcel in) {
        this.code = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<ToolbarBackground> CREATOR = new Parcelable.Creator<ToolbarBackground>() {
        @Override
        public ToolbarBackground createFromParcel(Parcel source) {
            return new ToolbarBackground(source);
        }

        @Override
        public ToolbarBackground[] newArray(int size) {
            return new ToolbarBackground[size];
        }
    };
}
