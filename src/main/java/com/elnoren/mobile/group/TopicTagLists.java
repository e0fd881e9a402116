/*
 * Wraps a list of TopicTagsInfo so the whole list can be parcelled as one object, written as a
 * typed list and read back with TopicTagsInfo.CREATOR.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TopicTagLists implements Parcelable {
	public List<TopicTagsInfo > list;

	public List<TopicTagsInfo> getList() {
		return list;
	}

	public void setList(List<TopicTagsInfo> list) {
		this.list = list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Replaces list with a new list read from the parcel; it must mirror writeToParcel's single
	 * typed-list write.
	 */
	public void readFromParcel(Parcel dest) {
		list=dest.createTypedArrayList(TopicTagsInfo.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(list);
	}

	public static final Creator<TopicTagLists> CREATOR = new Creator<TopicTagLists>() {
		@Override
		public TopicTagLists createFromParcel(Parcel source) {
			return new TopicTagLists(source);
		}

		@Override
		public TopicTagLists[] newArray(int size) {
			return new TopicTagLists[size];
		}
	};

	public TopicTagLists(Parcel source){
		readFromParcel(source);
	}
	public TopicTagLists(){

	}
}
