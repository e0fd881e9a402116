/*
 * Models a category node that can hold nested child categories of the same type. The whole tree is
 * written and read recursively as a Parcelable. EducationStageViewModel flattens one level of
 * these children into selectable Education rows.
 */
package com.elnoren.mobile.study.home.education.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class EducationStage implements Parcelable {
    public String cateId;
    public String cateName;
    /**
     * Child stages may be null. In that case the view model lists no rows under this stage.
     */
    public List<EducationStage> child;

    public EducationStage(Parcel in) {
        this.cateId = in.readString();
        this.cateName = in.readString();
        // Reads the children through this class's own CREATOR, so nesting of any depth
        // round-trips. This must come after the two strings, matching writeToParcel, and a null
        // list written there comes back as null.
        this.child = in.createTypedArrayList(EducationStage.CREATOR);
    }

    public String getCateId() {
        return cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public List<EducationStage> getChild() {
        return child;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setChild(List<EducationStage> child) {
        this.child = child;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cateId);
        dest.writeString(this.cateName);
        dest.writeTypedList(this.child);
    }

    public static final Parcelable.Creator<EducationStage> CREATOR = new Parcelable.Creator<EducationStage>() {
        @Override
        public EducationStage createFromParcel(Parcel source) {
            return new EducationStage(source);
        }

        @Override
        public EducationStage[] newArray(int size) {
            return new EducationStage[size];
        }
    };
}
