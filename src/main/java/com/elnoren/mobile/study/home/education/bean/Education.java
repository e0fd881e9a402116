/*
 * Holds one education entry as a data object that can move between Android components as a
 * Parcelable. The five string fields go through the parcel, and the selection flag does not.
 * EducationManager also caches instances as JSON, and EducationStageViewModel builds them as list
 * rows.
 */
package com.elnoren.mobile.study.home.education.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Education implements Parcelable {
    public String educationId;
    public String educationName;
    public String id;
    public String puid;
    public String updateTime;
    /**
     * Because the field is transient, Gson skips it when EducationManager caches an entry, and
     * writeToParcel leaves it out too. Any copy read back from the cache or from a parcel
     * therefore starts unselected.
     */
    public transient boolean isSelected;

    public Education() {
    }

    public String getEducationId() {
        return educationId;
    }

    public String getEducationName() {
        return educationName;
    }

    public String getId() {
        return id;
    }

    public String getPuid() {
        return puid;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setEducationId(String educationId) {
        this.educationId = educationId;
    }

    public void setEducationName(String educationName) {
        this.educationName = educationName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in this fixed order, and the parcel constructor must read them back
        // in the same order. Adding or moving a field means changing both places together, or
        // every later field is read into the wrong slot.
        dest.writeString(this.educationId);
        dest.writeString(this.educationName);
        dest.writeString(this.id);
        dest.writeString(this.puid);
        dest.writeString(this.updateTime);
    }

    public static final Parcelable.Creator<Education> CREATOR = new Parcelable.Creator<Education>() {
        @Override
        public Education createFromParcel(Parcel source) {
            return new Education(source);
        }

        @Override
        public Education[] newArray(int size) {
            return new Education[size];
        }
    };

    /**
     * Reads the five strings back in the order writeToParcel wrote them, and leaves isSelected
     * false.
     */
    public Education(Parcel in) {
        this.educationId = in.readString();
        this.educationName = in.readString();
        this.id = in.readString();
        this.puid = in.readString();
        this.updateTime = in.readString();
    }
}
