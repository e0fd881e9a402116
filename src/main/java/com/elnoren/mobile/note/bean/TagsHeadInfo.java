/*
 * Groups two ints, creator and discuss, with a list of ListTagInfo tags, and moves them through a
 * Parcel. The list is parcelled one tag at a time through ListTagInfo's own writeToParcel and
 * CREATOR, so that layout is nested inside this one.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TagsHeadInfo implements Parcelable {
    public int creator;
    public int discuss;
    public List<ListTagInfo> dataLabelArr;

    public TagsHeadInfo() {
    }

    public int getCreator() {
        return creator;
    }

    public int getDiscuss() {
        return discuss;
    }

    public List<ListTagInfo> getDataLabelArr() {
        return dataLabelArr;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public void setDiscuss(int discuss) {
        this.discuss = discuss;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here.
     */
    public void setDataLabelArr(List<ListTagInfo> list) {
        this.dataLabelArr = list;
    }

    public static final Parcelable.Creator<TagsHeadInfo> CREATOR = new Parcelable.Creator<TagsHeadInfo>() {
        public TagsHeadInfo createFromParcel(Parcel in) {
            return new TagsHeadInfo(in);
        }

        public TagsHeadInfo[] newArray(int size) {
            return new TagsHeadInfo[size];
        }
    };

    /**
     * The order in the Parcel is creator, list, discuss, not the declaration order, and
     * readFromParcel, the constructor and writeToParcel must all follow it. For example, two tags
     * are written between the two ints as the size 2 followed by each tag's fields.
     */
    public void readFromParcel(Parcel in) {
        creator = in.readInt();
        dataLabelArr = in.createTypedArrayList(ListTagInfo.CREATOR);
        discuss = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(creator);
        dest.writeTypedList(dataLabelArr);
        dest.writeInt(discuss);
    }

    public TagsHeadInfo(Parcel in) {
        creator = in.readInt();
        dataLabelArr = in.createTypedArrayList(ListTagInfo.CREATOR);
        discuss = in.readInt();
    }
}
