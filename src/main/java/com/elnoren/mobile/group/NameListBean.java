/*
 * Carries a name and a puid and passes them through a Parcel. writeToParcel writes them in the
 * order name then puid, and both the Parcel constructor and readFromParcel read them in that
 * order. CREATOR builds instances through the Parcel constructor, so an added field has to be
 * written and read at the same position in all three.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class NameListBean implements Parcelable {

	public String name;
	public String puid;

	@Override
	public int describeContents() {
		return 0;
	}

	public String getName() {
		return name;
	}

	public String getPuid() {
		return puid;
	}

	public void readFromParcel(Parcel in) {
		name = in.readString();
		puid = in.readString();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.puid);
	}

	public static final Creator<NameListBean> CREATOR = new Creator<NameListBean>() {
		@Override
		public NameListBean createFromParcel(Parcel source) {
			return new NameListBean(source);
		}

		@Override
		public NameListBean[] newArray(int size) {
			return new NameListBean[size];
		}
	};

	public NameListBean(Parcel in) {
		this.name = in.readString();
		this.puid = in.readString();
	}

	public NameListBean() {
	}
}
