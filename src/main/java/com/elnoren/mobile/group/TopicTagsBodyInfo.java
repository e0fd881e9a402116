package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a tag's name and uuid, and parcels the two strings in a fixed order: name first, then
 * uuid.
 */
public class TopicTagsBodyInfo implements Parcelable {
	public String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads name then uuid, the order writeToParcel writes them; swapping either side would
	 * exchange the two values.
	 */
	public void readFromParcel(Parcel dest) {
		name=dest.readString();
		uuid=dest.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(uuid);
	}

	public static final Creator<TopicTagsBodyInfo> CREATOR = new Creator<TopicTagsBodyInfo>() {
		@Override
		public TopicTagsBodyInfo createFromParcel(Parcel source) {
			return new TopicTagsBodyInfo(source);
		}

		@Override
		public TopicTagsBodyInfo[] newArray(int size) {
			return new TopicTagsBodyInfo[size];
		}
	};

	public TopicTagsBodyInfo(Parcel source){
		readFromParcel(source);
	}
	public TopicTagsBodyInfo(){

	}

	/**
	 * Declared after the methods but parcelled second, after name.
	 */
	public String uuid;
}
