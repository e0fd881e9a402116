/*
 * Describes one language entry with a code, a display name, an object id and a status, and carries
 * it across Android Parcels. Only those four strings are parcelled. A copy rebuilt from a Parcel
 * has languageUrl and extObj null, and itemType is a fresh default instance. getItemType_ hands
 * out the itemType instance created with the object.
 */
package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import app.video.player.widget.StudyLauncher;
import app.video.player.widget.UriPathResolver;

public class LanguageItem implements Parcelable, UriPathResolver {
    public String lang;
    public String langName;
    public String srtObjectId;
    public String status;
    public transient String languageUrl;
    public transient Object extObj;
    /**
     * Set at declaration, so both constructors, including the Parcel one, start with their own
     * instance.
     */
    public transient StudyLauncher itemType = new StudyLauncher();

    public Object getExtObj() {
        return extObj;
    }

    @NonNull
    @Override
    public StudyLauncher getItemType_() {
        return itemType;
    }

    public String getLang() {
        return lang;
    }

    public String getLangName() {
        return langName;
    }

    public String getLanguageUrl() {
        return languageUrl;
    }

    public String getSrtObjectId() {
        return srtObjectId;
    }

    public String getStatus() {
        return status;
    }

    public void setExtObj(Object extObj) {
        this.extObj = extObj;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }

    public void setLanguageUrl(String languageUrl) {
        this.languageUrl = languageUrl;
    }

    public void setSrtObjectId(String srtObjectId) {
        this.srtObjectId = srtObjectId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.lang);
        dest.writeString(this.langName);
        dest.writeString(this.srtObjectId);
        dest.writeString(this.status);
    }

    public LanguageItem() {
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them; changing one order
     * without the other shifts every value.
     */
    public LanguageItem(Parcel in) {
        this.lang = in.readString();
        this.langName = in.readString();
        this.srtObjectId = in.readString();
        this.status = in.readString();
    }

    public static final Creator<LanguageItem> CREATOR = new Creator<LanguageItem>() {
        @Override
        public LanguageItem createFromParcel(Parcel source) {
            return new LanguageItem(source);
        }

        @Override
        public LanguageItem[] newArray(int size) {
            return new LanguageItem[size];
        }
    };
}
