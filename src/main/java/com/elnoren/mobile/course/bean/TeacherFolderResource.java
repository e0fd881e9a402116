/*
 * Describes a teacher-side folder entry: id, name, description, parent id, a selection flag and an
 * arbitrary data payload. getName never returns null. getIsOpen turns three known id values into a
 * string code. Only the first five fields are parceled, so data does not survive a round trip.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.StringUtils3;

public class TeacherFolderResource implements Parcelable {
    public String id;
    public String name;
    public String description;
    public String parentId;
    public boolean isSelected;
    /**
     * Not written by writeToParcel and not read by the Parcel constructor. After parceling, data
     * is null.
     */
    public Object data;

    /**
     * Returns an empty string instead of null. The field itself can still hold null.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public static final Creator<TeacherFolderResource> CREATOR = new Creator<TeacherFolderResource>() {
        @Override
        public TeacherFolderResource createFromParcel(Parcel in) {
            return new TeacherFolderResource(in);
        }

        @Override
        public TeacherFolderResource[] newArray(int size) {
            return new TeacherFolderResource[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(parentId);
        // The boolean travels as a byte: 1 for true, 0 for false.
        parcel.writeByte((byte) (this.isSelected ? 1 : 0));
    }

    public TeacherFolderResource() {

    }

    /**
     * Maps the folder id to a code: "public" becomes "0", "share" becomes "-1", "private" becomes
     * "-2".
     */
    public String getIsOpen(){
        if(!StringUtils3.isEmpty(id)){
            // The literal-first equals comparisons would also cope with a null id. The outer
            // StringUtils3.isEmpty check decides whether they are reached at all.
            if("public".equals(id)){
                return "0";
            }else if("share".equals(id)){
                return "-1";
            }else if("private".equals(id)){
                return "-2";
            }
        }
        // Reached for any other id, and whenever the StringUtils3.isEmpty check on id fails. For
        // id "abc" the result is null.
        return null;
    }

    public TeacherFolderResource(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.parentId = in.readString();
        // Any nonzero byte reads as selected, matching the 1 or 0 written.
        this.isSelected = in.readByte() != 0;
    }
}
