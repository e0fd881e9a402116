/*
 * Carries two icon strings, an option string, an int show value and a URL as one Parcelable value.
 * writeToParcel and the Parcel constructor handle the five fields in one fixed order: icon,
 * enIcon, option, show, url. CREATOR builds objects through that constructor, so these three
 * pieces must change together whenever a field is added or moved.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

public class RightConfig implements Parcelable {
    public String icon;//右上角图标
    public String enIcon;//右上角图标英文版本
    public String option;//右上角option菜单
    public int show;
    public String url;//要加载的url

    /**
     * Leaves all four strings null and show at 0.
     */
    public RightConfig() {
    }

    public String getEnIcon() {
        return enIcon;
    }

    public String getIcon() {
        return icon;
    }

    public String getOption() {
        return option;
    }

    public int getShow() {
        return show;
    }

    public String getUrl() {
        return url;
    }

    public void setEnIcon(String enIcon) {
        this.enIcon = enIcon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Four strings and one int are written, with the int in fourth place. Reading them in any
        // other order would silently swap the string values or misread the int.
        dest.writeString(this.icon);
        dest.writeString(this.enIcon);
        dest.writeString(this.option);
        dest.writeInt(this.show);
        dest.writeString(this.url);
    }

    /**
     * Mirrors writeToParcel one for one; a string that was null when written comes back null.
     */
    public RightConfig(Parcel in) {
        this.icon = in.readString();
        this.enIcon = in.readString();
        this.option = in.readString();
        this.show = in.readInt();
        this.url = in.readString();
    }
    /**
     * Android looks up this static field by name when unparcelling. Without it, a RightConfig
     * cannot be read back from a Parcel or Bundle.
     */
    public static final Creator<RightConfig> CREATOR = new Creator<RightConfig>() {
        @Override
        public RightConfig createFromParcel(Parcel in) {
            return new RightConfig(in);
        }

        @Override
        public RightConfig[] newArray(int size) {
            return new RightConfig[size];
        }
    };
}
