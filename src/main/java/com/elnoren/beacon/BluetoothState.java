/*
 * Three Bluetooth states: powered on, off or failed, and unsupported.
 */
package com.elnoren.beacon;

public enum BluetoothState {
	BluetoothStatePowerOn,     // 蓝牙可用
	BluetoothStatePowerOff,    // 蓝牙不可用（蓝牙没有开启或者蓝牙出现异常）
	BluetoothStateNotSupported //蓝牙不可用（蓝牙硬件不支持）
}
