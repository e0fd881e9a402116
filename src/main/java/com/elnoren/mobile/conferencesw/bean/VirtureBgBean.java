/*
 * Describes one virtual background image with its option, remote url, name, local path, progress
 * and upload status, and can be parceled. Two beans count as the same image when their urls or
 * their paths match, so lookups through equals find a bean even when its progress differs.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.StringUtils3;

import java.util.Objects;

public class VirtureBgBean implements Parcelable {
    public int option;
    public String url;
    /**
     * 图片名称
     */
    public String name;
    /**
     * 图片路径
     */
    public String path;
    /**
     * 进度
     */
    public int process;
    /**
     * 上传状态
     */
    public int uploadStatus;

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    /**
     * Sets only option, url and name. path stays null, and process and uploadStatus stay 0 until
     * they are set.
     */
    public VirtureBgBean(int option, String url, String name) {
        this.option = option;
        this.url = url;
        this.name = name;
    }

    public VirtureBgBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes option, url, name, path and process in that order, the same order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.option);
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeInt(this.process);
    }

    public VirtureBgBean(Parcel in) {
        this.option = in.readInt();
        this.url = in.readString();
        this.name = in.readString();
        this.path = in.readString();
        this.process = in.readInt();
    }

    public static final Parcelable.Creator<VirtureBgBean> CREATOR = new Parcelable.Creator<VirtureBgBean>() {
        @Override
        public VirtureBgBean createFromParcel(Parcel source) {
            return new VirtureBgBean(source);
        }

        @Override
        public VirtureBgBean[] newArray(int size) {
            return new VirtureBgBean[size];
        }
    };

    // 相同状态且非空url一致，或非空path一致，视为相等
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || VirtureBgBean.class != o.getClass()) return false;
        VirtureBgBean that = (VirtureBgBean) o;
        // Worked case: url "x" with status 1 against url "x" with status 2 and null paths gives
        // false, since both branches fail. The same pair with equal non-empty paths gives true
        // whatever the status. An empty or null url or path on this side never matches.
        return (uploadStatus == that.uploadStatus && !StringUtils3.isEmpty(url) && Objects.equals(url, that.url))
                || (!StringUtils3.isEmpty(path) && Objects.equals(path, that.path));
    }

    @Override
    public int hashCode() {
        // equals may match on url or on path alone, so no field is shared by all equal beans
        return 0;
    }
}
