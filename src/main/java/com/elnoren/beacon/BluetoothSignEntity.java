/*
 * Carries the scan configuration: type picks the scanner's mode, and data lists the whitelisted
 * devices used when type is 1. It also supports Parcel.
 */
package com.elnoren.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BluetoothSignEntity implements Parcelable {

	public List<BluetoothDevices> data;
	public int type;

	public BluetoothSignEntity() {
	}

	public List<BluetoothDevices> getData() {
		// Creates an empty list on the first call when none was set, so callers can loop over it
		// without a null check.
		if (data == null) data = new ArrayList<>();
		return data;
	}

	public int getType() {
		return type;
	}

	public void setData(List<BluetoothDevices> data) {
		this.data = data;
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
		dest.writeInt(this.type);
		// The type goes first and then the typed list, and the Parcel constructor reads them back
		// in the same order.
		dest.writeTypedList(data);
	}

	public BluetoothSignEntity(Parcel in) {
		this.type = in.readInt();
		this.data = in.createTypedArrayList(BluetoothDevices.CREATOR);
	}

	public static final Creator<BluetoothSignEntity> CREATOR = new Creator<BluetoothSignEntity>() {
		@Override
		public BluetoothSignEntity createFromParcel(Parcel source) {
			return new BluetoothSignEntity(source);
		}

		@Override
		public BluetoothSignEntity[] newArray(int size) {
			return new BluetoothSignEntity[size];
		}
	};
}
