/*
 * Wraps the inherited callback and service UUID in a BleDevice registered under this class's own
 * name.
 */
package com.meldarix.bloodpressure;

import android.annotation.SuppressLint;

import com.meldarix.api.BleDevice;

@SuppressLint("NewApi")
public class BPTruly2BleDevice extends BPTrulyBleDevice {
	
	private static String strName = "GSH BP";
	
	public BleDevice bleDevice = new BleDevice(strName, UUID_BLOOD_PRESSURE_SERVICE.toString(), mBleDeviceCallback);

}
