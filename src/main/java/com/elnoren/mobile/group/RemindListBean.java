/*
 * Holds one reminder: the puids and names of the people to remind, the weekdays, the start and end
 * times, the update time, the server id, the topic id and a uuid. It passes through a Parcel in
 * the fixed order puids, weeks, namesList, startTime, updateTime, endTime, id, bbsid, uuid.
 * writeToParcel, readFromParcel and the Parcel constructor all follow this order, so a field added
 * or moved in one of them must change in all three.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class RemindListBean implements Parcelable {

	public String puids;// 提醒的人的puid
	public String weeks;// 提醒的星期数
	public String[] namesList;// 提醒人的姓名数组
	public String startTime; // 开始时间
	public long updateTime;// 更新时间
	public String endTime; //结束时间
	public int id; // 本条提醒消息的服务端id
	public String bbsid; // 话题id
	public String uuid;

	public RemindListBean() {
	}

	public String getBbsid() {
		return bbsid;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getId() {
		return id;
	}

	public String[] getNamesList() {
		return namesList;
	}

	public String getPuids() {
		return puids;
	}

	public String getStartTime() {
		return startTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getUuid() {
		return uuid;
	}

	public String getWeeks() {
		return weeks;
	}

	public void readFromParcel(Parcel in) {
		puids = in.readString();
		weeks = in.readString();
		// createStringArray reads the length and the items that writeStringArray wrote. A null
		// namesList is written as a null array and comes back as null.
		namesList = in.createStringArray();
		startTime = in.readString();
		// The update time is written and read as a long. Reading it with readInt would shift every
		// field after it.
		updateTime = in.readLong();
		endTime = in.readString();
		id = in.readInt();
		bbsid = in.readString();
		uuid = in.readString();
	}

	public void setBbsid(String bbsid) {
		this.bbsid = bbsid;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNamesList(String[] namesList) {
		this.namesList = namesList;
	}

	public void setPuids(String puids) {
		this.puids = puids;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setWeeks(String weeks) {
		this.weeks = weeks;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.puids);
		dest.writeString(this.weeks);
		dest.writeStringArray(this.namesList);
		dest.writeString(this.startTime);
		dest.writeLong(this.updateTime);
		dest.writeString(this.endTime);
		dest.writeInt(this.id);
		dest.writeString(this.bbsid);
		dest.writeString(this.uuid);
	}

	/**
	 * Rebuilds instances through the Parcel constructor, which duplicates the reads in
	 * readFromParcel. The two must stay in step.
	 */
	public static final Creator<RemindListBean> CREATOR = new Creator<RemindListBean>() {

		@Override
		public RemindListBean createFromParcel(Parcel source) {
			return new RemindListBean(source);
		}

		@Override
		public RemindListBean[] newArray(int size) {
			return new RemindListBean[size];
		}
	};

	public RemindListBean(Parcel in) {
		this.puids = in.readString();
		this.weeks = in.readString();
		this.namesList = in.createStringArray();
		this.startTime = in.readString();
		this.updateTime = in.readLong();
		this.endTime = in.readString();
		this.id = in.readInt();
		this.bbsid = in.readString();
		this.uuid = in.readString();
	}
}
