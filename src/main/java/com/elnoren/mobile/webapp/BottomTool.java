/*
 * Describes one bottom-bar function by a name, a type string and a nested ToolInfo, and implements
 * Parcelable so it can be passed between components in Intents or Bundles. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *底部栏功能
 */
public class BottomTool implements Parcelable {
    public String name;
    public String type;
    public ToolInfo info;

    //底部栏功能类型：课件、教案、作业、考试
    public enum ToolType {
        courseware, teachPlan, homework, exam
    }

    public BottomTool() {
    }

    public ToolInfo getInfo() {
        return info;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setInfo(ToolInfo info) {
        this.info = info;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here (name, type, info) must match the reads in the Parcel constructor, or fields
        // are swapped or corrupted.
        dest.writeString(name);
        dest.writeString(type);
        dest.writeParcelable(info, flags);
    }

    public BottomTool(Parcel in) {
        name = in.readString();
        type = in.readString();
        // ToolInfo's class loader is needed to recreate the nested object; a null info written out
        // reads back as null.
        info = in.readParcelable(ToolInfo.class.getClassLoader());
    }

    /**
     * Android uses this static CREATOR to rebuild instances; newArray returns an array filled with
     * nulls.
     */
    public static final Creator<BottomTool> CREATOR = new Creator<BottomTool>() {
        @Override
        public BottomTool createFromParcel(Parcel in) {
            return new BottomTool(in);
        }

        @Override
        public BottomTool[] newArray(int size) {
            return new BottomTool[size];
        }
    };
}
