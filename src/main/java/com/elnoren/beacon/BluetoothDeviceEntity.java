/*
 * Holds one scanned Bluetooth device's data and can be written to and rebuilt from an Android
 * Parcel. Two entities are equal exactly when their MAC addresses are equal, and hashCode uses the
 * same field, so lists and hash sets treat entries with one address as one device whatever their
 * names or signal data. The scanner in this package sets only the name and MAC address; the other
 * fields keep their defaults unless set elsewhere.
 */
package com.elnoren.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class BluetoothDeviceEntity implements Parcelable {

	public String uuid;      // 蓝牙设备识别号
	public String major;     // 用于区分设备组
	public String minor;     // 用于区分设备组中的具体蓝牙设备
	public String name;      // 蓝牙名称
	public String txpower;   // 蓝牙发射功率
	public String deviceId;  // 唯一标识
	public String serviceData;        // service data
	public String rssi;      // 信号强度
	public float distance;   // 蓝牙距离
	public int battery;      // 设备电量
	public long addTime;     // 设备发现时间
	public boolean inRange;  // 设备是否在有效距离范围内
	public String macAddress;// mac address
	public boolean connectable;

	public BluetoothDeviceEntity() {
	}

	/**
	 * Only macAddress is compared, so entities with one address but different names are equal. Two
	 * entities without an address are also equal, since Objects.equals treats two nulls as equal.
	 * The exact class check keeps subclasses from matching.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || BluetoothDeviceEntity.class != o.getClass()) return false;
		BluetoothDeviceEntity that = (BluetoothDeviceEntity) o;
		return Objects.equals(macAddress, that.macAddress);
	}

	public long getAddTime() {
		return addTime;
	}

	public int getBattery() {
		return battery;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public float getDistance() {
		return distance;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getMajor() {
		return major;
	}

	public String getMinor() {
		return minor;
	}

	public String getName() {
		return name;
	}

	public String getRssi() {
		return rssi;
	}

	public String getServiceData() {
		return serviceData;
	}

	public String getTxpower() {
		return txpower;
	}

	public String getUuid() {
		return uuid;
	}

	@Override
	public int hashCode() {
		// Hashes the same single field that equals compares, which keeps hash-based collections
		// consistent with equals; a null address hashes to a fixed value.
		return Objects.hash(macAddress);
	}

	public boolean isConnectable() {
		return connectable;
	}

	public boolean isInRange() {
		return inRange;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public void setConnectable(boolean connectable) {
		this.connectable = connectable;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setInRange(boolean inRange) {
		this.inRange = inRange;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRssi(String rssi) {
		this.rssi = rssi;
	}

	public void setServiceData(String serviceData) {
		this.serviceData = serviceData;
	}

	public void setTxpower(String txpower) {
		this.txpower = txpower;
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
		dest.writeString(this.uuid);
		dest.writeString(this.major);
		dest.writeString(this.minor);
		dest.writeString(this.name);
		dest.writeString(this.txpower);
		dest.writeString(this.deviceId);
		dest.writeString(this.rssi);
		dest.writeFloat(this.distance);
		dest.writeInt(this.battery);
		dest.writeByte(this.inRange ? (byte) 1 : (byte) 0);
		dest.writeByte(this.connectable ? (byte) 1 : (byte) 0);
		dest.writeString(this.macAddress);
		dest.writeString(this.serviceData);
		dest.writeLong(this.addTime);
	}

	public BluetoothDeviceEntity(Parcel in) {
		this.uuid = in.readString();
		this.major = in.readString();
		this.minor = in.readString();
		this.name = in.readString();
		this.txpower = in.readString();
		this.deviceId = in.readString();
		this.rssi = in.readString();
		this.distance = in.readFloat();
		this.battery = in.readInt();
		// Any nonzero byte reads back as true, which matches the 1 or 0 written above.
		this.inRange = in.readByte() != 0;
		this.connectable = in.readByte() != 0;
		this.macAddress = in.readString();
		this.serviceData = in.readString();
		this.addTime = in.readLong();
	}

	/**
	 * Android uses this to rebuild entities, and arrays of them, from a Parcel.
	 */
	public static final Creator<BluetoothDeviceEntity> CREATOR = new Creator<BluetoothDeviceEntity>() {
		@Override
		public BluetoothDeviceEntity createFromParcel(Parcel source) {
			return new BluetoothDeviceEntity(source);
		}

		@Override
		public BluetoothDeviceEntity[] newArray(int size) {
			return new BluetoothDeviceEntity[size];
		}
	};
}
