/*
 * Holds one flash region as start and end address strings, a FlashInfoType and a data string.
 * Every getter and setter is synchronized on the instance, so a value set on one thread is visible
 * to a getter on another.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.FlashInfoType;

public class DeviceFlashInfo {
	private String startAddress;

	private String endAddress;
	
	private FlashInfoType flashInfoType;
	
	private String data;

	public synchronized String getStartAddress() {
		return startAddress;
	}

	public synchronized void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public synchronized String getEndAddress() {
		return endAddress;
	}

	public synchronized void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public synchronized FlashInfoType getFlashInfoType() {
		return flashInfoType;
	}

	public synchronized void setFlashInfoType(FlashInfoType flashInfoType) {
		this.flashInfoType = flashInfoType;
	}

	public synchronized String getData() {
		return data;
	}

	public synchronized void setData(String data) {
		this.data = data;
	}
     
	@Override
	public String toString() {
		return "DeviceFlashInfo [startAddress=" + startAddress
				+ ", endAddress=" + endAddress + ", flashInfoType="
				+ flashInfoType + ", data=" + data + "]";
	}
	
	
	
	
}
