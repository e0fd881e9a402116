/*
 * Parcelable setting entry with a title, an options string and a checked flag. It is built empty
 * or from all three values, and the flag can be toggled afterwards. writeToParcel and the Parcel
 * constructor move the three values in the same order, the flag as a single byte. CREATOR rebuilds
 * instances from a Parcel.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthSetting implements Parcelable {
    public String title;
    public String options;
    /**
     * Stays false when the empty constructor is used.
     */
    public boolean checked = false;

    public AuthSetting() {

    }

    public AuthSetting(String title, String options, boolean checked) {
        this.title = title;
        this.options = options;
        this.checked = checked;
    }

    public String getOptions() {
        return options;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.options);
        // The flag travels as 1 for checked and 0 for unchecked.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    /**
     * Read order must match writeToParcel: title, options, then the flag byte, where any non-zero
     * byte means checked.
     */
    public AuthSetting(Parcel in) {
        this.title = in.readString();
        this.options = in.readString();
        this.checked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AuthSetting> CREATOR = new Parcelable.Creator<AuthSetting>() {
        @Override
        public AuthSetting createFromParcel(Parcel source) {
            return new AuthSetting(source);
        }

        @Override
        public AuthSetting[] newArray(int size) {
            return new AuthSetting[size];
        }
    };
}
