package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * An extend item of a group (JSON "extendItem"): one tab of the group page. The type picks the
 * page (1 and 2 web pages, 4 the topic list, 5 the resources, 6 marks a branch group); url is the
 * tab's page, searchUrl its search page and menu the entries of its menu button.
 */
public class LearningCommunity implements Parcelable {

    private int type;
    private String name;
    private String url;
    private String searchUrl;
    private List<LearningCommMenu> menu;

    public LearningCommunity() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public List<LearningCommMenu> getMenu() {
        return menu;
    }

    public void setMenu(List<LearningCommMenu> menu) {
        this.menu = menu;
    }

    @Override
    public String toString() {
        return "LearningCommunity{type=" + type + ", name='" + name + "', url='" + url
                + "', searchUrl='" + searchUrl + "', menu=" + menu + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.searchUrl);
        dest.writeTypedList(this.menu);
    }

    protected LearningCommunity(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.url = in.readString();
        this.searchUrl = in.readString();
        this.menu = in.createTypedArrayList(LearningCommMenu.CREATOR);
    }

    public static final Creator<LearningCommunity> CREATOR = new Creator<LearningCommunity>() {
        @Override
        public LearningCommunity createFromParcel(Parcel source) {
            return new LearningCommunity(source);
        }

        @Override
        public LearningCommunity[] newArray(int size) {
            return new LearningCommunity[size];
        }
    };
}
