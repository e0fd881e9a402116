/*
 * Holds one group manager's name, puid and manager number so they can be passed between Android
 * components in a Parcel. writeToParcel writes the fields in the order personName, puid, manager,
 * and both the Parcel constructor and readFromParcel read them back in that same order. Any new
 * field has to go at the same position in all three methods, or the values after it are read into
 * the wrong fields.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class ManagersBean implements Parcelable {

	public String personName;// 管理员姓名
	public String puid;//管理员的Puid
	public int manager;// 管理员编号

	public ManagersBean() {
	}

	/**
	 * @return 管理员编号
	 */
	public int getManager() {
		return manager;
	}

	/**
	 * @return 管理员姓名
	 */
	public String getPersonName() {
		return personName;
	}

	public String getPuid() {
		return puid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel in) {
		personName = in.readString();
		puid = in.readString();
		manager = in.readInt();
	}

	/**
	 * 设置管理员编号
	 */
	public void setManager(int manager) {
		this.manager = manager;
	}

	/**
	 * 设置管理员姓名
	 */
	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.personName);
		dest.writeString(this.puid);
		dest.writeInt(this.manager);
	}

	/**
	 * Android uses this to rebuild instances from a Parcel. It goes through the Parcel
	 * constructor, not readFromParcel, so that constructor's read order is the one that has to
	 * match writeToParcel.
	 */
	public static final Creator<ManagersBean> CREATOR = new Creator<ManagersBean>() {
		@Override
		public ManagersBean createFromParcel(Parcel source) {
			return new ManagersBean(source);
		}

		@Override
		public ManagersBean[] newArray(int size) {
			return new ManagersBean[size];
		}
	};

	public ManagersBean(Parcel in) {
		this.personName = in.readString();
		this.puid = in.readString();
		this.manager = in.readInt();
	}

}
