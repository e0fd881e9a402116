package com.elnoren.mobile.webapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.webapp.BottomTool;

import java.util.List;

/**
 * One group of the course bottom panel: its title (and English title) and the tools under it.
 */
public class ToolsBean implements Parcelable {

    public String title;
    public String enTitle;
    public List<BottomTool> subTools;

    public ToolsBean() {

    }

    public String getEnTitle() {
        return enTitle;
    }

    public List<BottomTool> getSubTools() {
        return subTools;
    }

    public String getTitle() {
        return title;
    }

    public void setEnTitle(String enTitle) {
        this.enTitle = enTitle;
    }

    public void setSubTools(List<BottomTool> subTools) {
        this.subTools = subTools;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read order in ToolsBean(Parcel) must mirror this write order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.enTitle);
        dest.writeTypedList(this.subTools);
    }

    public ToolsBean(Parcel in) {
        this.title = in.readString();
        this.enTitle = in.readString();
        this.subTools = in.createTypedArrayList(BottomTool.CREATOR);
    }

    public static final Creator<ToolsBean> CREATOR = new Creator<ToolsBean>() {
        @Override
        public ToolsBean createFromParcel(Parcel source) {
            return new ToolsBean(source);
        }

        @Override
        public ToolsBean[] newArray(int size) {
            return new ToolsBean[size];
        }
    };
}
