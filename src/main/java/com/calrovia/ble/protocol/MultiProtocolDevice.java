/*
 * Pairs a connected Android BluetoothDevice with its LsDeviceInfo record. Every getter and setter
 * is synchronized on the instance, so a value set on one thread is seen by reads on another.
 */
package com.calrovia.ble.protocol;

import android.bluetooth.BluetoothDevice;

import com.calrovia.ble.bean.LsDeviceInfo;

public class MultiProtocolDevice {

	private BluetoothDevice bleDevice;
	private LsDeviceInfo lsDevcie;
	
	public synchronized BluetoothDevice getBleDevice() {
		return bleDevice;
	}
	public synchronized void setBleDevice(BluetoothDevice bleDevice) {
		this.bleDevice = bleDevice;
	}
	public synchronized LsDeviceInfo getLsDevcie() {
		return lsDevcie;
	}
	public synchronized void setLsDevcie(LsDeviceInfo lsDevcie) {
		this.lsDevcie = lsDevcie;
	}

}
