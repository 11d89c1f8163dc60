/*
 * Bundles one BLE data exchange: the device's base info, its measurement payload and its MAC
 * address. Every getter and setter is synchronized on the instance, so one thread sees values set
 * by another, though toString reads the fields without the lock.
 */
package com.calrovia.ble.commom;

import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * 4.0蓝牙数据交互对象模型封装
 */
public class HandlerMessage {
	private LsDeviceInfo lsDevice ;                    //设备基础信息
	/**
	 * Callers must cast this to the model of the device kind.
	 */
	private Object  data;                              //不同设备模型数据（体重数据或血压数据或身高数据）
	private String  macAddress;	                       //设备MAC地址;
	
	public synchronized LsDeviceInfo getLsDevice() {
		return lsDevice;
	}
	public synchronized void setLsDevice(LsDeviceInfo lsDevice) {
		this.lsDevice = lsDevice;
	}

	public synchronized Object getData() {
		return data;
	}
	public synchronized void setData(Object data) {
		this.data = data;
	}
	public synchronized String getMacAddress() {
		return macAddress;
	}
	public synchronized void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
	@Override
	public String toString() {
		return "HandlerMessage [lsDevice=" + lsDevice + ", data=" + data
				+ ", macAddress=" + macAddress + "]";
	}
	
	
	
	
	
	

}
