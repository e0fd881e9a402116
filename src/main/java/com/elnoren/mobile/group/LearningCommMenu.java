package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One menu entry of a learning-community tab: its name, the web page it opens, the toolbar type
 * of that page and which members ("user") may see it.
 */
public class LearningCommMenu implements Parcelable {

    private int type;
    private int toolbarType;
    private String name;
    private String url;
    private String user;

    public LearningCommMenu() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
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

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "LearningCommMenu{type=" + type + ", toolbarType=" + toolbarType + ", name='" + name
                + "', url='" + url + "', user='" + user + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.toolbarType);
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.user);
    }

    protected LearningCommMenu(Parcel in) {
        this.type = in.readInt();
        this.toolbarType = in.readInt();
        this.name = in.readString();
        this.url = in.readString();
        this.user = in.readString();
    }

    public static final Creator<LearningCommMenu> CREATOR = new Creator<LearningCommMenu>() {
        @Override
        public LearningCommMenu createFromParcel(Parcel source) {
            return new LearningCommMenu(source);
        }

        @Override
        public LearningCommMenu[] newArray(int size) {
            return new LearningCommMenu[size];
        }
    };
}
