/*
 * Holds one whitelist entry, a device's MAC address, UUID and name, and can be written to and
 * rebuilt from a Parcel. The scanner keys its whitelist by this address.
 */
package com.elnoren.beacon;

import android.os.Parcel;
import android.os.Parcelable;

public class BluetoothDevices implements Parcelable {

	public String macAddress;
	public String uuid;
	public String name;

	public String getMacAddress() {
		return macAddress;
	}

	public String getName() {
		return name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes MAC, then name, then UUID; the Parcel constructor reads in this same order, so a
		// change to one needs the same change in the other.
		dest.writeString(this.macAddress);
		dest.writeString(this.name);
		dest.writeString(this.uuid);
	}
	public BluetoothDevices() {
	}

	public BluetoothDevices(Parcel in) {
		this.macAddress = in.readString();
		this.name = in.readString();
		this.uuid = in.readString();
	}

	public static final Creator<BluetoothDevices> CREATOR = new Creator<BluetoothDevices>() {
		@Override
		public BluetoothDevices createFromParcel(Parcel source) {
			return new BluetoothDevices(source);
		}

		@Override
		public BluetoothDevices[] newArray(int size) {
			return new BluetoothDevices[size];
		}
	};
}
