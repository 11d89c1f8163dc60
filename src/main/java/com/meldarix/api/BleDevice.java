/*
 * Holds one device model that a driver hands to BLEManager, set once in the constructor and never
 * changed, since there are no setters. A null name is stored as the empty string, so getName never
 * returns null.
 */
package com.meldarix.api;

/**
 * One device model a driver handles: the advertised name to look for (empty = match by service
 * UUID only), its primary service UUID and the driver callback BLEManager drives.
 */
public class BleDevice {
	private String mName;
	private String mServiceUuid;
	private BleDeviceCallback.bleDeviceCallback mCallback;

	public BleDevice(String name, String serviceUuid, BleDeviceCallback.bleDeviceCallback callback) {
		mName = name == null ? "" : name;
		mServiceUuid = serviceUuid;
		mCallback = callback;
	}

	public String getName() {
		return mName;
	}

	public String getServiceUuid() {
		return mServiceUuid;
	}

	public BleDeviceCallback.bleDeviceCallback getCallback() {
		return mCallback;
	}
}
