/*
 * A Group extended with the topic lists shown in the main page's hot section: the most-praised
 * topics, the essence topics, and the title of the latest post. Parceling first lets Group write
 * or read its own fields and then appends the two typed topic lists and the latest-post string, so
 * super calls must stay first on both sides. showHotTopic is display-only state chosen on the
 * client: it is transient and never written to the parcel, so it comes back null after a parcel
 * round trip.
 */
package com.elnoren.mobile.study.home.mainpage2.active.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;

import java.util.List;

/**
 * 主页-热门 中的group数据
 */
public class MainHotGroup extends Group {

    public List<Topic> mostPraiseList; // 最受欢迎话题
    public List<Topic> essenceList; // 精华数据
    /**
     * Transient, so it is also skipped by Java serialization and by JSON libraries that honour the
     * modifier.
     */
    public transient Topic showHotTopic; // 用于显示的最受欢迎话题
    public String lastUpdateTopic; // 最新帖子

    public MainHotGroup() {
    }

    public List<Topic> getEssenceList() {
        return essenceList;
    }

    public String getLastUpdateTopic() {
        return lastUpdateTopic;
    }

    public List<Topic> getMostPraiseList() {
        return mostPraiseList;
    }

    public Topic getShowHotTopic() {
        return showHotTopic;
    }

    public void setEssenceList(List<Topic> essenceList) {
        this.essenceList = essenceList;
    }

    public void setLastUpdateTopic(String lastUpdateTopic) {
        this.lastUpdateTopic = lastUpdateTopic;
    }

    public void setMostPraiseList(List<Topic> mostPraiseList) {
        this.mostPraiseList = mostPraiseList;
    }

    public void setShowHotTopic(Topic showHotTopic) {
        this.showHotTopic = showHotTopic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Group's fields must come first because the Parcel constructor calls super(in) before
        // reading the fields added here.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.mostPraiseList);
        dest.writeTypedList(this.essenceList);
        // Any field added here must be read in the same position in the Parcel constructor.
        dest.writeString(this.lastUpdateTopic);
    }

    public MainHotGroup(Parcel in) {
        // Reads Group's portion first, matching writeToParcel.
        super(in);
        this.mostPraiseList = in.createTypedArrayList(Topic.CREATOR);
        this.essenceList = in.createTypedArrayList(Topic.CREATOR);
        this.lastUpdateTopic = in.readString();
    }

    public static final Creator<MainHotGroup> CREATOR = new Creator<MainHotGroup>() {
        @Override
        public MainHotGroup createFromParcel(Parcel source) {
            return new MainHotGroup(source);
        }

        @Override
        public MainHotGroup[] newArray(int size) {
            return new MainHotGroup[size];
        }
    };
}
