/*
 * Builds its own BleDevice under its own name from the inherited service UUID and callback, adding
 * no parsing of its own.
 */
package com.meldarix.weightscale;

import android.annotation.SuppressLint;

import com.meldarix.api.BleDevice;

@SuppressLint("NewApi")
public class WS0102B00000000BleDevice extends WS0202B00000000BleDevice
{
	private static String strName = "";	

	//WS0102B00000000體重计
	public BleDevice bleDevice = new BleDevice(strName,
										UUID_WEIGHT_SCALE_SERVICE.toString(), mBleDeviceCallback);

	
}
