/*
 * Pairs a device MAC address with the BluetoothGattObj handling its connection; both fields start
 * null and change only through their setters.
 */
package com.calrovia.ble.connector;

public class BluetoothObject {
	private String macAddress;
	private BluetoothGattObj gattObj;
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public BluetoothGattObj getGattObj() {
		return gattObj;
	}
	public void setGattObj(BluetoothGattObj gattObj) {
		this.gattObj = gattObj;
	}
	@Override
	public String toString() {
		return "BluetoothObject [macAddress=" + macAddress + ", gattObj=" + gattObj + "]";
	}
}
