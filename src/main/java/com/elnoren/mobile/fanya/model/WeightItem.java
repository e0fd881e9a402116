/*
 * Describes one weighted item of a class's settings and passes it between Android components as a
 * Parcelable. It holds a title, a subtitle, a nested proportion, a list of config entries and an
 * optional tip icon with its text. The nested objects are parceled by their own writers and
 * rebuilt through their own CREATORs. WeightItem's write and read sequences must match each other
 * field for field.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

//班级单项权重属性
public class WeightItem implements Parcelable {
    public Proportion proportion;
    public String subtitle; //子标题
    public String title;

    public List<Config> config;
    public int showTipIcon; //是否显示问号标示
    public String tips;   //问号标示弹出说明的内容

    public WeightItem(){


    }
    public List<Config> getConfig() {
        return config;
    }


    public Proportion getProportion() {
        return proportion;
    }

    public int getShowTipIcon() {
        return showTipIcon;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTips() {
        return tips;
    }

    public String getTitle() {
        return title;
    }

    public void setConfig(List<Config> config) {
        this.config = config;
    }


    public void setProportion(Proportion proportion) {
        this.proportion = proportion;
    }

    public void setShowTipIcon(int showTipIcon) {
        this.showTipIcon = showTipIcon;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeParcelable records the class name before the contents, so a null proportion is
        // parceled and read back as null.
        parcel.writeParcelable(proportion,i);
        parcel.writeString(subtitle);
        parcel.writeString(title);
        // For a null list writeTypedList records a length of -1, and createTypedArrayList then
        // returns null, so a null config survives the round trip.
        parcel.writeTypedList(config);
        parcel.writeInt(showTipIcon);
        parcel.writeString(tips);
    }
    public static final Parcelable.Creator<WeightItem> CREATOR = new Parcelable.Creator<WeightItem>() {

        @Override
        public WeightItem createFromParcel(Parcel source) {
            return new WeightItem(source);
        }

        @Override
        public WeightItem[] newArray(int size) {
            return new WeightItem[size];
        }

    } ;

    public WeightItem(Parcel parcel) {
        // Proportion's class loader is supplied so the framework can resolve the class name stored
        // in the parcel when it rebuilds the nested object.
        proportion = parcel.readParcelable(Proportion.class.getClassLoader());
        subtitle = parcel.readString();
        title = parcel.readString();
        config = parcel.createTypedArrayList(Config.CREATOR);
        showTipIcon = parcel.readInt();
        tips = parcel.readString();
    }
}
