package com.elnoren.mobile.fanya.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the class switcher: the class id, its name as title, a subtitle such as the student
 * count, and whether it is the current class. Id "-100" stands for the create-class entry.
 */
public class ClazzItem implements Parcelable {

    private String itemId;
    private String title;
    private String subtitle;
    private boolean select;

    public ClazzItem() {
    }

    protected ClazzItem(Parcel in) {
        itemId = in.readString();
        title = in.readString();
        subtitle = in.readString();
        select = in.readByte() != 0;
    }

    public static final Creator<ClazzItem> CREATOR = new Creator<ClazzItem>() {
        @Override
        public ClazzItem createFromParcel(Parcel in) {
            return new ClazzItem(in);
        }

        @Override
        public ClazzItem[] newArray(int size) {
            return new ClazzItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeByte((byte) (select ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
