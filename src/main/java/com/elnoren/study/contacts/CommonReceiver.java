/*
 * Holds a receiver's id, display name, type, ext and opt, and carries them between components as a
 * Parcelable. Equality compares id and ext, while hashCode uses only id. Two receivers with the
 * same id but different ext therefore share a hash code yet stay unequal. Parceling writes and
 * reads the five fields in one fixed order.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class CommonReceiver implements Parcelable {
    public String id;//接收者的id
    public String name;//显示名称

    /**
     * 类型
     */
    public int type;
    public String ext;
    public int opt;
    public CommonReceiver() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means a subclass instance is never equal to a CommonReceiver.
        if (o == null || CommonReceiver.class != o.getClass()) return false;
        CommonReceiver that = (CommonReceiver) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(ext, that.ext);
    }

    public String getExt() {
        return ext;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOpt() {
        return opt;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Hashing on id alone stays consistent with equals, since any two equal receivers have
        // equal ids.
        return Objects.hash(id);
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly: id, name, type, ext, opt.
        // Changing the order on one side misreads every later value.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeString(this.ext);
        dest.writeInt(this.opt);
    }

    public CommonReceiver(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.type = in.readInt();
        this.ext = in.readString();
        this.opt = in.readInt();
    }

    public static final Parcelable.Creator<CommonReceiver> CREATOR = new Parcelable.Creator<CommonReceiver>() {
        @Override
        public CommonReceiver createFromParcel(Parcel source) {
            return new CommonReceiver(source);
        }

        @Override
        public CommonReceiver[] newArray(int size) {
            return new CommonReceiver[size];
        }
    };
}
