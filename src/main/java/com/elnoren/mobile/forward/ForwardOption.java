package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One target of the forward panel: its label (which also names it), the names of its icon and
 * disabled icon among the drawables, and whether it may be chosen for the content at hand.
 */
public class ForwardOption implements Parcelable {

    public String option;
    public String icon;
    public String disabledIcon;
    public boolean available;

    public ForwardOption() {
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDisabledIcon() {
        return disabledIcon;
    }

    public void setDisabledIcon(String disabledIcon) {
        this.disabledIcon = disabledIcon;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.option);
        dest.writeString(this.icon);
        dest.writeString(this.disabledIcon);
        dest.writeByte(this.available ? (byte) 1 : (byte) 0);
    }

    protected ForwardOption(Parcel in) {
        this.option = in.readString();
        this.icon = in.readString();
        this.disabledIcon = in.readString();
        this.available = in.readByte() != 0;
    }

    public static final Creator<ForwardOption> CREATOR = new Creator<ForwardOption>() {
        @Override
        public ForwardOption createFromParcel(Parcel source) {
            return new ForwardOption(source);
        }

        @Override
        public ForwardOption[] newArray(int size) {
            return new ForwardOption[size];
        }
    };
}
