/*
 * Parcelable value object with six fields for a course QR-code record, exposed through plain
 * getters and setters. writeToParcel and the Parcel constructor move the fields in one shared
 * order, and CREATOR lets Android rebuild instances from a Parcel.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseQrCode implements Parcelable {

	public String clazzid;
	public String createtime;
	public long validtime;
	public String invitecode;
	public String cls2dbcurl;
	public String id;

	public String getClazzid() {
		return clazzid;
	}

	public String getCls2dbcurl() {
		return cls2dbcurl;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getId() {
		return id;
	}

	public String getInvitecode() {
		return invitecode;
	}

	public long getValidtime() {
		return validtime;
	}

	public void setClazzid(String clazzid) {
		this.clazzid = clazzid;
	}

	public void setCls2dbcurl(String cls2dbcurl) {
		this.cls2dbcurl = cls2dbcurl;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInvitecode(String invitecode) {
		this.invitecode = invitecode;
	}

	public void setValidtime(long validtime) {
		this.validtime = validtime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor: createtime, invitecode, id, clazzid,
		// validtime, cls2dbcurl. Changing one side alone misreads every later field.
		dest.writeString(createtime);
		dest.writeString(invitecode);
		dest.writeString(id);
		dest.writeString(clazzid);
		dest.writeLong(validtime);
		dest.writeString(cls2dbcurl);
	}

	/**
	 * Parcelable requires a public static field with exactly this name; newArray lets Android
	 * build typed arrays.
	 */
	public static final Parcelable.Creator<CourseQrCode> CREATOR = new Parcelable.Creator<CourseQrCode>() {

		public CourseQrCode createFromParcel(Parcel source) {
			return new CourseQrCode(source);
		}

		public CourseQrCode[] newArray(int size) {
			return new CourseQrCode[size];
		}
	};

	/**
	 * Leaves the strings null and validtime 0; writeString accepts null, so such an object still
	 * round-trips.
	 */
	public CourseQrCode() {
	}

	public CourseQrCode(Parcel in) {
		this.createtime = in.readString();
		this.invitecode = in.readString();
		this.id = in.readString();
		this.clazzid = in.readString();
		this.validtime = in.readLong();
		this.cls2dbcurl = in.readString();
	}
}
