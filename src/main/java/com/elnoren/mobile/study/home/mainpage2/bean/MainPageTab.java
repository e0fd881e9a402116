/*
 * Describes one main page tab by its key, its display name and a display flag (0 hidden, 1 shown).
 * Only these three fields go into the Parcel. The transient fields hold runtime UI state: default
 * selection, show-to-top, a free custom parameter and whether the tab has loaded data. Java
 * serialization and serializers that honor transient skip them, and after unparceling they are
 * back to false or null.
 */
package com.elnoren.mobile.study.home.mainpage2.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MainPageTab implements Parcelable {

    // 字段的key
    public String key;
    // 对应字段名字
    public String name;

    // 0.不显示 1.显示
    public int display;

    // 默认选中
    public transient boolean isDefaultSelected;

    /**
     * Not parceled, so it is false after restore.
     */
    public transient boolean isShowToTop;

    // 参数可以根据需求自定义
    public transient Object customParam;

    // 是否有做过初始化操作（或者刷新数据）
    public transient boolean isInitialize;

    public Object getCustomParam() {
        return customParam;
    }

    public int getDisplay() {
        return display;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isDefaultSelected() {
        return isDefaultSelected;
    }

    public boolean isInitialize() {
        return isInitialize;
    }

    public boolean isShowToTop() {
        return isShowToTop;
    }

    public void setCustomParam(Object customParam) {
        this.customParam = customParam;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        isDefaultSelected = defaultSelected;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public void setInitialize(boolean initialize) {
        isInitialize = initialize;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowToTop(boolean showToTop) {
        isShowToTop = showToTop;
    }

    /**
     * Sets only the three persisted fields; the runtime flags start as false and customParam
     * starts as null.
     */
    public MainPageTab(String key, String name, int display) {
        this.key = key;
        this.name = name;
        this.display = display;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes key, name and display in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.name);
        dest.writeInt(this.display);
    }

    public MainPageTab(Parcel in) {
        this.key = in.readString();
        this.name = in.readString();
        this.display = in.readInt();
    }

    public static final Parcelable.Creator<MainPageTab> CREATOR = new Parcelable.Creator<MainPageTab>() {
        @Override
        public MainPageTab createFromParcel(Parcel source) {
            return new MainPageTab(source);
        }

        @Override
        public MainPageTab[] newArray(int size) {
            return new MainPageTab[size];
        }
    };
}
