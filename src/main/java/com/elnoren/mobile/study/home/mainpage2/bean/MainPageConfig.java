/*
 * Holds the main page's on/off switches (0 off, 1 on) and the ordered list of tabs, and carries
 * them through an Android Parcel. writeToParcel and the Parcel constructor must use the same
 * sequence: nine ints, the string list sort, then the typed list of MainPageTab. The deprecated
 * fields are still written and read, so they keep their slots in that sequence.
 */
package com.elnoren.mobile.study.home.mainpage2.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MainPageConfig implements Parcelable {

    // 主页面 0关闭 1开启
    public int showHp_model;
    // 微应用 0关闭 1开启
    public int showMicroServiceHp;
    // 注意已废弃
    @Deprecated
    public int showHp_changyong;
    // 发现 0关闭 1开启
    @Deprecated
    public int showHp_faxian;
    // 关注
    @Deprecated
    public int showHp_guanzhu;
    // 活动
    @Deprecated
    public int showHp_huodong;
    // 微读书
    @Deprecated
    public int showHp_weidushu;
    // 知识拼
    @Deprecated
    public int showHp_zhishipin;
    // 首页指针 0 关闭 1 开启
    public int showHp_zhizhen;

    /**
     * Still parceled, so removing it requires removing it from both the writer and the reader.
     */
    @Deprecated
    public List<String> sort;

    // 排序的集合
    public List<MainPageTab> list;

    public MainPageConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field must go in at the same position here and in the Parcel constructor, or every
     * later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.showHp_model);
        dest.writeInt(this.showMicroServiceHp);
        dest.writeInt(this.showHp_changyong);
        dest.writeInt(this.showHp_faxian);
        dest.writeInt(this.showHp_guanzhu);
        dest.writeInt(this.showHp_huodong);
        dest.writeInt(this.showHp_weidushu);
        dest.writeInt(this.showHp_zhishipin);
        dest.writeInt(this.showHp_zhizhen);
        dest.writeStringList(this.sort);
        // A null list is written as a null marker, and createTypedArrayList returns null for it.
        dest.writeTypedList(this.list);
    }

    public MainPageConfig(Parcel in) {
        this.showHp_model = in.readInt();
        this.showMicroServiceHp = in.readInt();
        this.showHp_changyong = in.readInt();
        this.showHp_faxian = in.readInt();
        this.showHp_guanzhu = in.readInt();
        this.showHp_huodong = in.readInt();
        this.showHp_weidushu = in.readInt();
        this.showHp_zhishipin = in.readInt();
        this.showHp_zhizhen = in.readInt();
        this.sort = in.createStringArrayList();
        // Each tab is rebuilt by MainPageTab.CREATOR, so only its key, name and display flag
        // survive.
        this.list = in.createTypedArrayList(MainPageTab.CREATOR);
    }

    public static final Parcelable.Creator<MainPageConfig> CREATOR = new Parcelable.Creator<MainPageConfig>() {
        @Override
        public MainPageConfig createFromParcel(Parcel source) {
            return new MainPageConfig(source);
        }

        @Override
        public MainPageConfig[] newArray(int size) {
            return new MainPageConfig[size];
        }
    };
}
