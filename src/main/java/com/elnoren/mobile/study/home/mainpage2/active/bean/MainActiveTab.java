/*
 * A tab descriptor: cataid selects the kind of content, id selects the label, name is the display
 * text and sort is the ordering value. The view model inserts a synthetic hot tab built with the
 * two-argument constructor, and the view decides from cataid and id which fragment each tab gets.
 * Parcel order is cataid, name, id, sort, which differs from the declaration order.
 */
package com.elnoren.mobile.study.home.mainpage2.active.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MainActiveTab implements Parcelable {

    public String cataid;
    public String id;
    public String name;
    public int sort;

    /**
     * Leaves id null and sort 0; callers that need an id, such as the hot tab, set it afterwards.
     */
    public MainActiveTab(String cataid, String name) {
        this.cataid = cataid;
        this.name = name;
    }

    public String getCataid() {
        return cataid;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSort() {
        return sort;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read in this same order (cataid, name, id, sort), or the
        // strings will land in the wrong fields.
        dest.writeString(this.cataid);
        dest.writeString(this.name);
        dest.writeString(this.id);
        dest.writeInt(this.sort);
    }

    public MainActiveTab(Parcel in) {
        this.cataid = in.readString();
        this.name = in.readString();
        this.id = in.readString();
        this.sort = in.readInt();
    }

    public static final Creator<MainActiveTab> CREATOR = new Creator<MainActiveTab>() {
        @Override
        public MainActiveTab createFromParcel(Parcel source) {
            return new MainActiveTab(source);
        }

        @Override
        public MainActiveTab[] newArray(int size) {
            return new MainActiveTab[size];
        }
    };
}
