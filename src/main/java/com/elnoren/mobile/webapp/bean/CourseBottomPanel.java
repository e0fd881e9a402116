/*
 * Carries the settings for a course page's bottom panel: a show flag, a menu button config, a list
 * of tool entries, an upload config string, a mirror flag, an fid and a mirror config string. It
 * can be passed as a Parcel, and the nested RightConfig and ToolsBean objects go along through
 * their own Parcelable code.
 */
package com.elnoren.mobile.webapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.webapp.RightConfig;

import java.util.List;

public class CourseBottomPanel implements Parcelable {

    public int show;
    public RightConfig menuButton;
    public List<ToolsBean> tools;
    public String uploadConfig;
    public int isMirror;
    public String fid;
    public String mirrorConfig;

    public CourseBottomPanel() {

    }

    public String getFid() {
        return fid;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public RightConfig getMenuButton() {
        return menuButton;
    }

    public String getMirrorConfig() {
        return mirrorConfig;
    }

    public int getShow() {
        return show;
    }

    public List<ToolsBean> getTools() {
        return tools;
    }

    public String getUploadConfig() {
        return uploadConfig;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public void setMenuButton(RightConfig menuButton) {
        this.menuButton = menuButton;
    }

    public void setMirrorConfig(String mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setTools(List<ToolsBean> tools) {
        this.tools = tools;
    }

    public void setUploadConfig(String uploadConfig) {
        this.uploadConfig = uploadConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.show);
        // writeParcelable stores the concrete class name before the fields and accepts null. On
        // read, readParcelable returns null for a null menuButton and uses RightConfig's class
        // loader to find the class.
        dest.writeParcelable(this.menuButton, flags);
        // writeTypedList writes elements without class names, so every entry must be read back
        // with ToolsBean.CREATOR. A null list is written as a marker that createTypedArrayList
        // turns back into null, not into an empty list.
        dest.writeTypedList(this.tools);
        dest.writeString(this.uploadConfig);
        dest.writeInt(this.isMirror);
        dest.writeString(this.fid);
        dest.writeString(this.mirrorConfig);
    }

    /**
     * Fields are read in the order writeToParcel wrote them; adding a field means adding it at the
     * same position in both methods.
     */
    public CourseBottomPanel(Parcel in) {
        this.show = in.readInt();
        this.menuButton = in.readParcelable(RightConfig.class.getClassLoader());
        this.tools = in.createTypedArrayList(ToolsBean.CREATOR);
        this.uploadConfig = in.readString();
        this.isMirror = in.readInt();
        this.fid = in.readString();
        this.mirrorConfig = in.readString();
    }

    public static final Creator<CourseBottomPanel> CREATOR = new Creator<CourseBottomPanel>() {
        @Override
        public CourseBottomPanel createFromParcel(Parcel source) {
            return new CourseBottomPanel(source);
        }

        @Override
        public CourseBottomPanel[] newArray(int size) {
            return new CourseBottomPanel[size];
        }
    };
}
