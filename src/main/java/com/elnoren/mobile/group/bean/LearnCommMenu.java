package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.options.SharePopupMenu;

/**
 * One entry of the menu a page asks for: its shown name, the operation type reported back when it
 * is chosen, and its logo address.
 */
public class LearnCommMenu implements Parcelable, SharePopupMenu.MenuItem {

    public String showName;
    public String operateType;
    public String logoUrl;

    public LearnCommMenu() {
    }

    protected LearnCommMenu(Parcel in) {
        showName = in.readString();
        operateType = in.readString();
        logoUrl = in.readString();
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    @Override
    public String getTitle() {
        return showName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(showName);
        dest.writeString(operateType);
        dest.writeString(logoUrl);
    }

    public static final Creator<LearnCommMenu> CREATOR = new Creator<LearnCommMenu>() {
        @Override
        public LearnCommMenu createFromParcel(Parcel source) {
            return new LearnCommMenu(source);
        }

        @Override
        public LearnCommMenu[] newArray(int size) {
            return new LearnCommMenu[size];
        }
    };
}
